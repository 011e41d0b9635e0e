/*
 * Carries the outcome of a login, as returned by clientLogin and docLogin in IServerApi: an id,
 * whether authentication passed, a status from the LoginResult constants, a message and a premium
 * flag from the Premium constants. The -1 starting values fall outside the status constants and
 * equal PremiumNone.
 */
package com.milavia.library.models;

public class LoginResult {
	
	public static final int LoginResultNotAuthenticated = 0;
	public static final int LoginResultWaitingHRApproval = 1;
	public static final int LoginResultWaitingPayment = 2;
	public static final int LoginResultApproved = 3;
	public static final int LoginResultHRRejected = 4;
	
	public static final int PremiumNone = -1;
	public static final int PremiumFalse = 0;
	public static final int PremiumTrue = 1;
	
	public int id = -1;
	public boolean authenticated = false;
	public int status = -1; // see constants above
	public String message = ""; // the message
	public int isPremium = -1; // -1 none, 0 false,1 true
	
	public LoginResult() {
	}
	
	public LoginResult(int inId,boolean isAuth,int inStatus,String inMessage) {
		id = inId; authenticated = isAuth; status = inStatus;message = inMessage; 
	}
	
	/**
	 * Overwrites the same four fields the four-argument constructor sets, so one instance can be
	 * reused, and leaves isPremium as it was.
	 */
	public void setValues(int inId,boolean isAuth,int inStatus,String inMessage){
		id = inId;
		authenticated = isAuth;
		status = inStatus;
		message = inMessage;
	}
	
}
