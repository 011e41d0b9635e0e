/*
 * One chat message tied to a user, a provider and a question.
 */
package com.milavia.library.models;

public class ChatModel {
	
	public int userId;
	public int docId;
	public String description;
	public String sendBy;
	public String cDate;
	public int chat_quesId;
	public static String SendByClient = "client";
	/**
	 * ChatQuestion and its comparator compare sendBy against this value to tell provider messages
	 * from client ones.
	 */
	public static String SendByProvider = "doc";
	public String From;
	public String Text;
	public String DateTime;
	
	
	public ChatModel(int inUserId, int inDocId, String inDesc, String inSendBy, String inCDate, int inQuesId )
	{
		userId = inUserId;
		docId = inDocId;
		description = inDesc;
		sendBy = inSendBy;		
		cDate = inCDate;
		chat_quesId = inQuesId;
	}

}
