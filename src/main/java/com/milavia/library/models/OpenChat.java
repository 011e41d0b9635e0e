/*
 * Holds one open chat entry set once by the constructor; IServerApi.getMyOpenChats returns a list
 * of these for a user id.
 */
package com.milavia.library.models;

public class OpenChat {
	
	public OpenChat(int inQuesId,int inDocId,String inStatusType,double inFee,int inTransferId,int inReferralId){
		chat_quesId = inQuesId;
		docId = inDocId;
		statusType = inStatusType;
		fee = inFee;
		transferId=inTransferId;
		referralId=inReferralId;
	}
	public int chat_quesId;
	public int docId;
	public String statusType;
	public double fee;
	public int transferId;
	public int referralId;
	
}
