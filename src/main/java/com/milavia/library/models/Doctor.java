/*
 * Package-private record of a provider's id, client-handling and invitation flags, provider
 * number, rating and set price, filled by the second constructor.
 */
package com.milavia.library.models;

public class Doctor {
	
	int docId;
	boolean canHandleClients;
	boolean personlyInvited;
	String providerNumber;
	int rating;
	float priceSet;
	
	public Doctor ()
	{
		
	}
	
	public Doctor(int inDocId, boolean inHandleClients, boolean inInvited, String inProviderNumber, int inRating, float inPrice)
	{
		docId = inDocId;
		canHandleClients = inHandleClients;
		personlyInvited = inInvited;
		providerNumber = inProviderNumber;
		rating = inRating;
		priceSet = inPrice;
	}

}
