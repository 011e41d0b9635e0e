/*
 * Holds one chat question with its status, participants and message list, and counts the messages
 * sent by the provider.
 */
package com.milavia.library.models;

import java.util.ArrayList;

public class ChatQuestion 

{
	public int quesId = -1;
	public String question = "";
	public String startChat = "";
	public String recentChat = "";
	public int newCount = 0;
	public int count = 0;
	public String name = "";
	public int Id = -1;
	public int quesStatus = 0;
	/**
	 * Written by ChatQuestionOpenComparator during sorting as the minutes since the oldest
	 * unanswered message, e.g. "(15) mins".
	 */
	public String timeSinceReply = "";
	public int docId = -1;
	public int transferId = -1;
	public int referralId = -1;
	/**
	 * Values stored in quesStatus; ChatQuestionOpenComparator orders by these numbers and puts
	 * ChatQuestionStatusNew first.
	 */
	public static int ChatQuestionStatusClosed = 0;
	public static int ChatQuestionStatusActive = 1;
	public static int ChatQuestionStatusClientClosed = 2;
	public static int ChatQuestionStatusDocTransfer = 3;
	public static int ChatQuestionStatusNew  = 4;
	public static int ChatQuestionStatusFindingDoc  = 5;
	public static int ChatQuestionStatusRefer = 6;
	public static int ChatQuestionStatusReferAccepted = 7;
	public static int ChatQuestionStatusReferRejected = 8;
	public static int ChatQuestionStatusDeleted = 10;
	public static int ChatQuestionStatusProviderClosed = 11;
	public static int ChatQuestionTypeQuestion = 0;
	public static int ChatQuestionTypeOpinion = 1;
	public int type = ChatQuestionTypeQuestion;
	
	public ClientDetails clientDetails;
	public DocDetails docDetails;
	public ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
	
	public ChatQuestion(String start, int status )
	{
		startChat = start;
		quesStatus = status;
	}
	
	public void setDocDetails(DocDetails inDocDetails)
	{
		docDetails = inDocDetails;
	}
	
	public int getProviderChatCount()
	{
		int count = 0;
		for(ChatModel curr: chats)
		{
			// Every message must have a non-null sendBy, since equals is called on it; client
			// messages and any other values are not counted.
			if(curr.sendBy.equals(ChatModel.SendByProvider))
			{
				count++;
			}
		}
		return count;
	}

}
