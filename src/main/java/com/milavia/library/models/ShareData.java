package com.milavia.library.models;

// URLs to be used for sharing the app
public class ShareData {
	
	/**
	 * All fields are package-private and start null, and nothing in this class sets them.
	 */
	String clientFreeLink;
	String clientPremiumLink;
	String providerFreeLink;
	String providerPremiumLink;
	String facebook;
	String twitter;
	
}
