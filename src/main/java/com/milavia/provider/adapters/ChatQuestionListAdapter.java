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

/**
 * Adaoter for multiple chat, it is an adapter to display the chat w.r.t one question/one consultation
 */
public class ChatQuestionListAdapter extends BaseAdapter
{
	/**
	 * The question w.r.t which the chats are being displayed
	 */
	ChatQuestion _question = null;
	
	/**
	 * Set chat question
	 * @param question the respective question w.r.t which the chats will be displayed
	 */
	public void setQuestion(ChatQuestion question)
	{
		// The question may be null; getCount then returns 0, so getItem and getView are not called
		// while it is null.
		_question = question;
		notifyDataSetChanged();
	}

	// inherit
	@Override
	public int getCount()
	{
		return _question==null?0:_question.chats.size();
	}
	
	// inherit
	@Override
	public Object getItem(int index)
	{
		return _question.chats.get(index);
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
		ChatModel model = _question.chats.get(index);

		// am i the sender of the chat
		boolean bMe = false;
		// Messages sent by the client use chat_user_layout and all others use chat_reply_layout. A
		// new view is inflated every time because a recycled row may have the other layout.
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
			// service base. Text rows need no visibility reset because their view was just
			// inflated.
			text.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			// bring the img
			image.startDisplay(Services.getWebServicesUrl()+model.description);
		}
		else
		{
			// ist text, set the text in the layout
			text.setText(model.description);
		}
		
		return v;
	}

}
