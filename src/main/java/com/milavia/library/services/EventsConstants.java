/*
 * Integer ids for app-wide events, used as keys in the Services listener table, where
 * addEventListener registers one listener per id and notifyEvent posts to it.
 */
package com.milavia.library.services;

public class EventsConstants {
	
	public static final  Integer EventSwitchToAskActivity = 0;     
	public static final  Integer EventSwitchToTriviaActivity = 1;  
	public static final  Integer EventSwitchToProfileActivity = 2; 
	public static final  Integer EventSwitchToHomeActivity = 3;    
	public static final  Integer EventLogin = 4; 
	public static final  Integer EventHideMainTab = 5; 
	public static final  Integer EventShowMainTab = 6;
	public static final  Integer EventHideAd = 7 ;
	public static final  Integer EventShowAd = 8 ;
	/**
	 * Posted by Services.onTimeOut whenever the inactivity loop fires.
	 */
	public static final  Integer EventOnLogOff = 9 ;
	public static final  Integer EventHomeTabSelected = 10 ;
	public static final  Integer EventAskTabSelected = 11 ;
	public static final  Integer EventsActivityBadgeUpdate = 12;
	public static final  Integer EventCloseApp = 13;

	
}
