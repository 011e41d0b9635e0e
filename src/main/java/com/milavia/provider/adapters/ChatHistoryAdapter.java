package com.milavia.provider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.library.models.ChatQuestion;
import com.milavia.library.models.ClientDetails;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderChatDataManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Adapter for providing the doctor information inside the chat history window
 */
public class ChatHistoryAdapter extends BaseExpandableListAdapter
{
	/*Tag for logging*/
	public static final String TAG = "ChatHistoryAdapter";
	
	// parent/group of the tree
	ArrayList<ClientDetails> _clients = new ArrayList<ClientDetails>();
	
	// each group has its own children
	Hashtable<Integer, ArrayList<ChatQuestion>> _chats = new Hashtable<Integer, ArrayList<ChatQuestion>>();
	
	// context for inflating the layouts
	Context context;
	
	/**
	 * Chat manager interface. Call the chat manager to retrieve the history of all chats help
	 */
	ProviderChatDataManager _chatData;
	
	/**
	 * Constructer. Retrieve the chat manager interface object and populate the tree
	 * @param ctx the context for inflating the layout
	 */
	public ChatHistoryAdapter(Context ctx)
	{
		// retrieve the context, and the chat manager interface
		context = ctx;
		// The constructor returns before the callback runs, so the tree has no groups until
		// onComplete fills it and notifies.
		_chatData = (ProviderChatDataManager)Services.getInstance().getDataManager("ProviderChatDataManager");
		
		// retrive all the chat, that is, every users' (client) chat history
		_chatData.getAllClientChatWith(new TaskCompleteListener() {
			
			// Questions are grouped into one child list per client userId; entries without
			// clientDetails are dropped. Every client added to _clients also gets a list holding
			// at least one question, which getChildrenCount and getGroupView depend on. Group and
			// child order follow the Hashtable enumeration, which has no defined order.
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object result)
			{
				// retrieve all the results
				Hashtable<Integer, ChatQuestion> chats=(Hashtable<Integer, ChatQuestion>)result;
				// enumerator to loop every entry
				Enumeration<ChatQuestion> enumer = chats.elements();
				
				// loop every entry
				while(enumer.hasMoreElements())
				{
					// retrieve the entry
					ChatQuestion question = enumer.nextElement();
					// ensure the client details are there, it is a weird thing an entry without a client, whatever
					if(question.clientDetails!=null)
					{
						// check if the client has been handled already
						if(!_clients.contains(question.clientDetails))
						{
							// first timer, add the client
							_clients.add(question.clientDetails);
						}
						// retrieve the chat history
						ArrayList<ChatQuestion> questions = _chats.get(question.clientDetails.userId);
						// first timer
						if(questions==null)
						{
							// create the chat history entry
							questions = new ArrayList<ChatQuestion>();
							// add it
							_chats.put(question.clientDetails.userId, questions);
						}
						
						// add the chat
						questions.add(question);
					}
				}
				
				// all data added for the tree, notify
				notifyDataSetChanged();					
			}
		});
	}
	
	// inherits
	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	// inherits
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// retrieve the client details
		ClientDetails details = _clients.get(groupPosition);
		// return the chat model
		return _chats.get(details.userId).get(childPosition);
	}

	// inherits
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids are positions, which matches hasStableIds returning false.
		return childPosition;
	}

	/**
	 * Retrieve the view for a chat history line. Inflate the row layout, chat_doc_child
	 * @param groupPosition the index of the group (that is, the client - doctor in this case)
	 * @param childPosition the index of the child (that is, the chat history)
	 * @param isLastChild is this the last child of the parent
	 * @param convertView the view object that will house the row contents, if available to be re-used
	 * @param parent the parent of the view object
	 * @return Returns the view object for the respective row/position
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// retrieve the child data
		ChatQuestion question = (ChatQuestion)getChild(groupPosition,childPosition);

		// A recycled row is reused as is, so every field below is set on each call.
		View v = convertView;
		// convert view not provided, create one
		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.chat_doc_child, null);
		}

		// retrive text view
		TextView tvName = (TextView)v.findViewById(R.id.chat_doc_child_name);
		// set the first question as the view label, amke sure not to crash
		tvName.setText(R.string.empty);
		// The label is cleared just above so a recycled row shows no old text when this question
		// has no chats; otherwise the first chat's description is used.
		if(question.chats.size()>0)
			tvName.setText(question.chats.get(0).description);
		
		// retrieve the text view for index
		TextView tvIndex = (TextView)v.findViewById(R.id.chat_doc_child_index);
		// The index is zero-based: the first child shows "0.", the third "2.".
		tvIndex.setText(childPosition + ".");
		
		// retrive the chat contents count
		TextView tvCount = (TextView)v.findViewById(R.id.chat_doc_child_count);
		tvCount.setText("("+String.valueOf(question.chats.size())+")");
		
		// retrieve the client name
		TextView tvDoc = (TextView)v.findViewById(R.id.chat_doc_child_doc);
		tvDoc.setText(question.clientDetails.name);
		
		// set the last activity time
		TextView tvActivity = (TextView)v.findViewById(R.id.chat_doc_child_last_activity);
		// The question's startChat is what the row shows as last activity.
		tvActivity.setText(question.startChat);
		
		return v;
	}

	// inherits
	@Override
	public int getChildrenCount(int groupPosition)
	{
		// retrieve the client details
		ClientDetails details = _clients.get(groupPosition);
		// the number of consultation / chat with the client is the number of children
		// For any group built by the callback this is at least 1.
		return _chats.get(details.userId).size();
	}

	// inherits
	@Override
	public Object getGroup(int groupPosition)
	{
		return _clients.get(groupPosition);
	}

	// inherits
	@Override
	public int getGroupCount()
	{
		return _clients.size();
	}

	// inherits
	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Retrieve the view for a chat history line. Inflate the row layout, chat_doc_group
	 * @param groupPosition the index of the group (that is, the client - doctor in this case)
	 * @param isExpanded is the container group expanded
	 * @param convertView the view object that will house the row contents, if available to be re-used
	 * @param parent the parent of the view object
	 * @return Returns the view object for the respective row/position
	 */	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		
		//convert view not provided, create one. in a group position
		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.chat_doc_group, null);
		}
			
		// retrive the last chat. index of last chat is count-1
		int childCount = getChildrenCount(groupPosition);
		// This needs at least one child per group; with 3 questions it reads index 2, the last one
		// added for this client in enumeration order.
		ChatQuestion question = (ChatQuestion)getChild(groupPosition, childCount-1);
		
		// retrieve the client
		ClientDetails details = _clients.get(groupPosition);
		
		// refresh the avatar, currently not used
		ImageView view = (ImageView)v.findViewById(R.id.chat_doc_avatar);
		
		// retrive the client name
		TextView docName = (TextView)v.findViewById(R.id.chat_doc_name);
		docName.setText(details.name);
		
		// retrieve the number of times client recurrent
		TextView chatCountVw = (TextView)v.findViewById(R.id.chat_doc_count);
		// This is the same count as childCount above, shown as "(3)" for three questions.
		int count = _chats.get(details.userId).size();
		chatCountVw.setText("("+String.valueOf(count)+")");
		
		// retrieve the time
		TextView chatDate = (TextView)v.findViewById(R.id.chat_doc_last_activity);
		chatDate.setText(question.startChat);

		return v;
	}

	// inherits
	@Override
	public boolean hasStableIds()
	{
		// Ids are positions, so they are not stable across data changes.
		return false;
	}

	// inherits
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
