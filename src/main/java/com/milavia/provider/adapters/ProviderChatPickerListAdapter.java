/*
 * Backs a picker list of chat questions, showing for each row the name, a status image and label,
 * time since reply, question text and message counts. loadItems only forwards the caller's
 * listener to the shared chat data manager and never touches the list, so rows appear only once
 * setQuestions is called with the questions to show, which sorts them and refreshes the view.
 */
package com.milavia.provider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.library.models.ChatQuestion;
import com.milavia.library.models.ChatQuestionOpenComparator;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderChatDataManager;

import java.util.ArrayList;
import java.util.Collections;

public class ProviderChatPickerListAdapter extends BaseAdapter
{
	/**
	 * Starts empty so getCount returns 0 before the first setQuestions call.
	 */
	ArrayList<ChatQuestion> _questions = new ArrayList<ChatQuestion>();
	
	ProviderChatDataManager _chatManager = (ProviderChatDataManager)Services.getInstance().getDataManager("ProviderChatDataManager");	
	
	public void setQuestions(ArrayList<ChatQuestion> array)
	{
		// The caller's list is kept rather than copied and is sorted in place, so the caller sees
		// the new order as well; a null array makes the sort throw.
		_questions = array;
		Collections.sort(_questions,new ChatQuestionOpenComparator());		
		notifyDataSetChanged();
	}
	
	public void loadItems(final TaskCompleteListener listener)
	{
		// The result is not stored here; whoever receives it must pass the list to setQuestions.
		_chatManager.getAllOpenChatsDoc(listener);
	}
	
	@Override
	public int getCount()
	{
		return _questions.size();
	}

	@Override
	public Object getItem(int index)
	{
		return _questions.get(index);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.provider_chat_picker_row, null);
		}

		ChatQuestion question = _questions.get(index);
		
		TextView user = (TextView)v.findViewById(R.id.provider_chat_picker_row_user);
		user.setText(question.name);
		
		ImageView status = (ImageView)v.findViewById(R.id.provider_chat_picker_row_status_img);
		status.setImageLevel(question.quesStatus);
		
		// status codes: 1 open, 2 closed, 4 new
		TextView statusLbl = (TextView)v.findViewById(R.id.provider_chat_picker_row_status_lbl);
		// Starts empty so a status matching none of the four constants shows no label instead of a
		// stale one left in a recycled row.
		String lbl = "";
		if(question.quesStatus==ChatQuestion.ChatQuestionStatusActive)
			lbl = v.getContext().getResources().getString(R.string.open);
		else if(question.quesStatus==ChatQuestion.ChatQuestionStatusClientClosed)
			lbl = v.getContext().getResources().getString(R.string.client_request_closed);
		else if(question.quesStatus==ChatQuestion.ChatQuestionStatusNew)
			lbl = v.getContext().getResources().getString(R.string.provider_new_chat);
		else if(question.quesStatus==ChatQuestion.ChatQuestionStatusRefer)
			lbl = v.getContext().getResources().getString(R.string.referred);
		statusLbl.setText(lbl);
		
		TextView time = (TextView)v.findViewById(R.id.provider_chat_picker_row_time);
		time.setText(question.timeSinceReply);
		
		TextView chatQuestion = (TextView)v.findViewById(R.id.provider_chat_picker_row_question);
		chatQuestion.setText(question.question);
		
		TextView count = (TextView)v.findViewById(R.id.provider_chat_picker_row_count);
		count.setText("("+String.valueOf(question.count)+")");
		
		TextView newCount = (TextView)v.findViewById(R.id.provider_chat_picker_row_new);
		// Cleared first because a recycled row may still show an earlier count; only a positive
		// newCount is shown, so 3 gives "(3)" and 0 leaves it blank.
		newCount.setText("");
		if(question.newCount>0)
			newCount.setText("("+String.valueOf(question.newCount)+")");		
		
		return v;
	}
}
