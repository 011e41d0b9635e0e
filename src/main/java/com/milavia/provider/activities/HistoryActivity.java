/*
 * Shows the provider's chat history as an expandable list of questions inside a view animator with
 * two views: the history list and one question's details. Tapping a child row loads that
 * ChatQuestion into the details adapter and pushes the details view, titled with the client's
 * name. onCreate initializes the chat data manager with the profile's doc id and binds the list
 * views. onResume creates and attaches the adapters the first time it runs. The back key returns
 * from details to the list, or at the list asks before broadcasting an app-close event. Showing
 * the soft keyboard hides the main tab bar and the ad.
 */
package com.milavia.provider.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.milavia.library.activities.ViewAnimatorStandardActivity;
import com.milavia.library.models.ChatQuestion;
import com.milavia.library.services.EventsConstants;
import com.milavia.library.services.Services;
import com.milavia.library.uiutilities.DialogUtilities;
import com.milavia.provider.R;
import com.milavia.provider.adapters.ChatHistoryAdapter;
import com.milavia.provider.adapters.ChatQuestionListAdapter;
import com.milavia.provider.datamanagers.ProviderChatDataManager;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

public class HistoryActivity extends ViewAnimatorStandardActivity 
{
	/**
	 * Animator view ids; push, animateToViewById and the back-key switch all use these same ids.
	 */
	static final int			MainHistoryID = 0;
	static final int			MainHistoryDetailsID = 1;
	
	ProviderChatDataManager		_chatDataManager;
	ChatHistoryAdapter			_adapter;
	ChatQuestionListAdapter		_questionAdapter;
	
	
	ExpandableListView 			_expandableList;
	ListView					_chatDetailsList;

	ExpandableListView.OnGroupClickListener 		_groupClick = new ExpandableListView.OnGroupClickListener()
	{
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) 
		{
			// Returning false leaves the group's normal expand and collapse to the
			// ExpandableListView.
			return false;
		}
	};
	
	ExpandableListView.OnChildClickListener 		_childClick = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) 
		{
			// _adapter is attached in onResume before any row can be tapped, so it is set whenever
			// this runs.
			ChatQuestion question = (ChatQuestion)_adapter.getChild(groupPosition, childPosition);
			_questionAdapter.setQuestion(question);
			// Shows the details view with the history title and the question's client name.
			push(MainHistoryDetailsID, HistoryActivity.this, getString(R.string.title_history), question.clientDetails.name);
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Services services = Services.getInstance();

		_chatDataManager = (ProviderChatDataManager)services.getDataManager("ProviderChatDataManager");

		ProviderProfileDataManager profileManager = (ProviderProfileDataManager)services.getDataManager("ProviderProfileDataManager");
		// The chat manager gets the doc id here, before onResume builds the adapters that display
		// its data.
		_chatDataManager.initialize(profileManager.getDocId());
		
		setTitle(getString(R.string.title_history));
		addViewToAnimator(MainHistoryID, R.layout.chat_history_layout, R.string.title_history, true);
		addViewToAnimator(MainHistoryDetailsID, R.layout.chat_history_details_layout, R.string.title_history, true);

		_expandableList = (ExpandableListView)findViewById(R.id.chat_history_layout_listview);
		_expandableList.setOnGroupClickListener(_groupClick);
		_expandableList.setOnChildClickListener(_childClick);
		
		_chatDetailsList = (ListView)findViewById(R.id.chat_history_details_list);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Adapters are built only once, so later resumes keep the same adapter objects and the
		// list's state.
		if (_adapter == null)
		{
			_adapter = new ChatHistoryAdapter(this);
			_expandableList.setAdapter(_adapter);

			_questionAdapter = new ChatQuestionListAdapter();
			_chatDetailsList.setAdapter(_questionAdapter);
		}
	}
	
	@Override
	public void onSoftKeyboardShown(boolean isShowing)
	{
		if (isShowing) 
		{
			Services.getInstance().notifyEvent(EventsConstants.EventHideMainTab);
			showAd(false);
		}
		else 
		{
			Services.getInstance().notifyEvent(EventsConstants.EventShowMainTab);
			showAd(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Starts as true, so when no panel is open every key, back included, is reported as
		// handled and the activity does not close itself.
		boolean bResult = true;
		
		// are we modal?
		if (_panelStack.size() > 0)
		{
			// While a panel is on the stack, the key goes to the base class.
			bResult = super.onKeyDown(keyCode, event);
		}
		else
		{
			if (keyCode == KeyEvent.KEYCODE_BACK) 
			{
				int currViewId = getCurrentViewId();
				
				switch (currViewId) 
				{
				case MainHistoryDetailsID:
					// Back from the details view goes to the list and does not reach the exit
					// dialog.
					animateToViewById(MainHistoryID);
					return true;
					
				default:
					
					// The dialog is shown on the parent context where one is available.
					Context parent = tryParentContext();
					String blurb = getString(R.string.exit_blurb);
			
					DialogUtilities.showConfirmTextDialog(parent, blurb, getString(R.string.exit), getString(R.string.exit), getString(R.string.cancel), new DialogUtilities.IDialogConfirmListener()
					{
						@Override
						public void onResult(boolean confirmed) 
						{
							if (confirmed)
							{
								// Only broadcasts the close event; this activity itself finishes
								// nothing here.
								Services.getInstance().notifyEvent(EventsConstants.EventCloseApp);
							}
						}
					});
					break;
				}
			}
		}

		return bResult;
	}

}
