/*
 * Orders chat questions for an open list: new questions first, then by status number, then within
 * a status by how long the client has waited for a provider reply, longest first. Comparing also
 * writes each question's timeSinceReply.
 */
package com.milavia.library.models;

import com.milavia.library.util.CalendarUtility;

import java.util.Comparator;
import java.util.Date;

public class ChatQuestionOpenComparator implements Comparator<ChatQuestion>
{
	public int compare(ChatQuestion ques1, ChatQuestion ques2)
	{ 
		
		if (ques1.quesStatus != ques2.quesStatus)
		{
			if (ques1.quesStatus == ChatQuestion.ChatQuestionStatusNew)
			{
				return -1;
			}
			else if (ques2.quesStatus == ChatQuestion.ChatQuestionStatusNew)
			{
				return 1;
			}
			else
			return ques1.quesStatus - ques2.quesStatus;
		}
		
		int chat1Count = ques1.chats.size();
		int chat2Count = ques2.chats.size();
		ChatModel lastChat1 = null;
		ChatModel lastChat2 = null;
		
		// Walks back from the newest message and stops at the last provider message, so lastChat1
		// ends as the oldest message after it. For example, client, doc, client 10:10, client
		// 10:20 gives 10:10, and a final provider message gives null.
		for(int i = chat1Count-1; i >= 0; i--)
		{
			ChatModel curr = ques1.chats.get(i);
			if (ChatModel.SendByProvider.equals(curr.sendBy))
				break;
			lastChat1 = curr;
		}
		
		for(int i = chat2Count-1; i >= 0; i--)
		{
			ChatModel curr = ques2.chats.get(i);
			if (ChatModel.SendByProvider.equals(curr.sendBy))
				break;
			lastChat2 = curr;
		}
		
		// A question with no unanswered message sorts before one that has one.
		if (lastChat1 == null && lastChat2 == null)
		{
			return 0;
		}
		else if (lastChat1 == null)
		{
			return -1;
		}
		else if (lastChat2 == null)
		{
			return 1;
		}
		else 
		{
			Date t1 = null;
            Date t2 = null;
            
            try {
            	Date now = new Date();
            	
            	
                t1 = CalendarUtility._mmddyyyyhhmmss_dash.get().parse(lastChat1.cDate);
                // Dividing milliseconds by 60000 gives whole minutes, truncated; 15.5 minutes
                // shows as "(15) mins".
                long timeDiff = (now.getTime() - t1.getTime()) / 60000;
                ques1.timeSinceReply = "(" + String.valueOf(timeDiff) + ") mins";
                t2 = CalendarUtility._mmddyyyyhhmmss_dash.get().parse(lastChat2.cDate);
                timeDiff = (now.getTime() - t2.getTime()) / 60000;
                ques2.timeSinceReply = "(" + String.valueOf(timeDiff) + ") mins";
                
            } catch (Exception e) {
                // unparseable dates make both questions compare as equal
                t1 = null;
                t2 = null;
            }
            
			return (t1 != null && t2 != null) ? t1.compareTo(t2) : 0;
		}
    }

}
