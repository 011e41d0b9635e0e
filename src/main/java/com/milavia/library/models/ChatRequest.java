/*
 * Carries the reply to a chat request: doc id, subscribed and unsubcribed values, price, product
 * names, credits and a status.
 */
package com.milavia.library.models;

public class ChatRequest {
	
	public boolean success = false;
	public String message = "";
	public int docId;
	public int subscribed;
	public int credits = 0;
	public int unsubcribed;
	public float docPrice;
	public String unsubscribed_product;
	public String subscribed_product;
	public String question_type;
	public String docPrice_product;
	public int status = 0;
	/**
	 * Values for status; status starts as ChatRequestStatusNoDocs.
	 */
	public static final int ChatRequestStatusNoDocs = 0;
	public static final int ChatRequestStatusMoreDocs = 1;
	
	public ChatRequest()
	{
		
	}
	
	/**
	 * Both this constructor and setData mark the request successful; the no-argument constructor
	 * leaves success false.
	 */
	public ChatRequest(int inDocId, int inSub, int inUnSub, float inPrice)
	{
		success = true;
		docId = inDocId;
		subscribed = inSub;
		unsubcribed = inUnSub;
		docPrice = inPrice;
	}
	
	public void setData(int inDocId, int inSub, int inUnSub, float inPrice)
	{
		success = true;
		docId = inDocId;
		subscribed = inSub;
		unsubcribed = inUnSub;
		docPrice = inPrice;
	}

}
