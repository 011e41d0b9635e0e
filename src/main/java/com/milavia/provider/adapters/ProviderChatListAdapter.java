package com.milavia.provider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavia.library.models.ChatModel;
import com.milavia.library.models.ChatQuestion;
import com.milavia.library.services.Services;
import com.milavia.library.ui.ImageViewDelayLoad;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderChatDataManager;

/**
 * Adaoter for the list of chats
 */
public class ProviderChatListAdapter extends BaseAdapter
{
	/**
	 * Call the ProviderChatDataManager that maintains the chat data
	 */
	ProviderChatDataManager _chatManager = (ProviderChatDataManager)Services.getInstance().getDataManager("ProviderChatDataManager");	
	
	/**
	 * Set the question w.r.t which the caht is being viewed
	 * @param question the question
	 */
	public void setQuestion(ChatQuestion question)
	{
		// The question and its chats live in the chat manager, not the adapter; every count, item
		// and row below reads from the manager.
		_chatManager.setQuestion(question);
		notifyDataSetChanged();
	}
	
	/**
	 * Retrieve the question w.r.t which the caht is being viewed
	 * @return the question
	 */
	public ChatQuestion getQuestion()
	{
		return _chatManager.getCurrQuestion();
	}

	// inherit
	@Override
	public int getCount()
	{
		// getChats() is read on every call, so the list must not change without a notify.
		return _chatManager.getChats().size();
	}
	
	// inherit
	@Override
	public Object getItem(int index)
	{
		return _chatManager.getChats().get(index);
	}

	// inherit
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Retrieve the view for a chat history line. Inflate the row layout.
	 * @param index the index of the chat
	 * @param convertView not re-used, the layout depends on the sender
	 * @param parent the parent of the view object
	 * @return Returns the view object for the respective row/position
	 */	
	@Override
	public View getView(int index, View convertView, ViewGroup parent)
	{
		// retrieve the chat model for the index
		ChatModel model = _chatManager.getChats().get(index);

		// am i the sender of the chat
		boolean bMe = false;
		// Client messages use chat_user_layout and all others use chat_reply_layout. A fresh view
		// is inflated each time because a recycled row may have the other layout.
		if(model.sendBy.compareTo(ChatModel.SendByClient)==0)
			bMe = true;
		
		// house the view
		View v = null;
		// always inflate the respective layout, chat_user_layout for client and chat_reply_layout for doc
		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(bMe)
				v = vi.inflate(R.layout.chat_user_layout, null);
			else
				v = vi.inflate(R.layout.chat_reply_layout, null);
		}
		
		// retrieve the time and add it to the layout
		TextView date = (TextView)v.findViewById(R.id.chat_reply_layout_title);
		date.setText(model.cDate);

		// retrieve the text view
		TextView text = (TextView)v.findViewById(R.id.chat_layout_text);
		
		// retrieve the image view
		ImageViewDelayLoad image = (ImageViewDelayLoad)v.findViewById(R.id.chat_layout_img);
		
		// the layout chat contain image, display that
		if(model.description.contains("upload/"))
		{
			// An image message hides the text and loads the description path appended to the web
			// service base. Text rows need no visibility reset since the view is new.
			text.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			// bring the img
			image.startDisplay(Services.getWebServicesUrl()+model.description);
		}
		else // is text, set the text in the layout
		{
			text.setText(model.description);
		}
		
		return v;
	}
}
