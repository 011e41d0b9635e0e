/*
 * Runs the colleagues tab as three views in one animator: the colleague list, a search screen and
 * a profile screen, switched with push and pop. The list adapter loads on the first resume. Once
 * that load is done, a second adapter driven by the search box is created, and each later edit of
 * the search text reloads it. Tapping a row in either list fills the shared profile view from the
 * chosen model and puts a "+" or "-" button in the parent tab's toolbar. Those buttons update
 * Friend, store the change through the profile data manager and pop back. When a speech recognizer
 * is installed, it can fill the search box.
 */
package com.milavia.provider.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.library.activities.IStandardActivityToolbar;
import com.milavia.library.activities.StandardTabActivity;
import com.milavia.library.models.ColleagueProfileModel;
import com.milavia.library.models.LoginResult;
import com.milavia.library.services.EventsConstants;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.library.ui.ImageViewDelayLoad;
import com.milavia.library.uiutilities.DialogUtilities;
import com.milavia.provider.R;
import com.milavia.provider.adapters.ColleagueListAdapter;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

import java.util.ArrayList;
import java.util.List;

public class ColleaguesActivity extends ViewAnimatorStandardActivityProvider
{
	/**
	 * This is one toolbar slot on the parent tab activity, reused for both the add and remove
	 * buttons.
	 */
	private final static int Add_Remove_ID = 0;		
	
	/**
	 * These keys name the three animator views in addViewToAnimator and push.
	 */
	final static int MainID = 0;
	final static int ColleagueSearchID = 1;
	final static int ColleagueProfileID = 2;		
	
	Button _add;
	ListView _colleagueList;
	ColleagueListAdapter _colleagueAdapter;
	ProviderProfileDataManager _profileManager;
	
	TextView _name;
	TextView _email;
	TextView _bio;
	TextView _lang;
	TextView _spec;
	TextView _deg;
	TextView _rating;
	TextView _answered;
	ImageViewDelayLoad _avatar;
	
	ListView _colleagueSearchList;
	ColleagueListAdapter _colleagueSearchAdapter;
	EditText _searchEdit;
	ImageButton _searchBtn;
	
	ColleagueProfileModel _colleague;
	
	boolean _profileFromSearch = false;
	
	@Override
	protected boolean requiresAuth()
	{
		return true;
	}		
	
	@Override
	public boolean isValidActivity() 
	{
		return false;
	}	
	
	@Override
	public String getTag()
	{
		return getString(R.string.tab_colleagues);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		showHeader(false);
		
		// The three views are added before the lookups below, which fetch widgets from the profile
		// and search layouts as well as the list.
		addViewToAnimator(MainID, R.layout.home_colleagues_layout, R.string.trade_mark, true);
		addViewToAnimator(ColleagueProfileID, R.layout.colleague_profile_layout, R.string.title_profile, true);
		addViewToAnimator(ColleagueSearchID, R.layout.colleagues_search_layout, R.string.mycolleagues, true);
		
		_profileManager = (ProviderProfileDataManager)Services.getInstance().getDataManager("ProviderProfileDataManager");
		
		_add = (Button)findViewById(R.id.home_colleague_layout_add_btn);
		_add.setOnClickListener(_addListener);
		
		_colleagueList = (ListView)findViewById(R.id.home_colleague_layout_listview);
		_colleagueList.setOnItemClickListener(_itemClicked);
				
		_avatar = (ImageViewDelayLoad)findViewById(R.id.colleague_profile_layout_photo);
		_name = (TextView)findViewById(R.id.colleague_profile_layout_name);
		_email = (TextView)findViewById(R.id.colleague_profile_layout_email);
		_bio = (TextView)findViewById(R.id.colleague_profile_layout_bio_val);
		_lang = (TextView)findViewById(R.id.colleague_profile_layout_lan_val);
		_spec = (TextView)findViewById(R.id.colleague_profile_layout_spec_val);
		_deg = (TextView)findViewById(R.id.colleague_profile_layout_deg_val);
		_rating = (TextView)findViewById(R.id.colleague_profile_layout_rate_val);
		_answered = (TextView)findViewById(R.id.colleague_profile_layout_answered_val);
		
		_searchEdit = (EditText)findViewById(R.id.colleagues_search_search_edit);
		_searchEdit.setText("");
		_searchEdit.addTextChangedListener(_watcher);
		_searchBtn = (ImageButton)findViewById(R.id.colleagues_search_search_btn);
		_colleagueSearchList = (ListView)findViewById(R.id.colleagues_search_list);
		_colleagueSearchList.setOnItemClickListener(_searchItemClicked);
		
		// Voice search is wired only if some activity answers the speech-recognition intent.
		// Otherwise the button is disabled, so startVoiceRecognitionActivity is never called
		// without a recognizer.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		
		if(activities.size() != 0)
		{
		    _searchBtn.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public void onClick(View v)
		        {
		            startVoiceRecognitionActivity();
		        }
		    });
		}
		else
		{
		    _searchBtn.setEnabled(false);
		}  
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// On the first resume only, the colleague list loads first. The search adapter is created
		// and filled with the typed search only after that load completes; until then the text
		// watcher leaves the search to it.
		if (_colleagueAdapter == null)
		{
			_colleagueAdapter = new ColleagueListAdapter(false);
			_colleagueList.setAdapter(_colleagueAdapter);
			_colleagueAdapter.loadItems(new TaskCompleteListener()
			{
				@Override
				public void onComplete(Object data)
				{
					// The search adapter is built with true and the list adapter with false. It
					// starts from whatever text was typed during the first load, with no
					// completion callback.
					_colleagueSearchAdapter = new ColleagueListAdapter(true);
					_colleagueSearchList.setAdapter(_colleagueSearchAdapter);
					_colleagueSearchAdapter.loadItems(_searchEdit.getText().toString(), null);
				}
			});
		}
	}
	
	AdapterView.OnItemClickListener _itemClicked = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			showProfile(position, false);
		}
	};
		
	@Override
	public void onSoftKeyboardShown(boolean isShowing)
	{
		// While the soft keyboard is up, the main tab bar is hidden through an event and the ad is
		// hidden. Both come back when the keyboard closes.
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
	public void onBackPop(Integer id)
	{
		// Each pop hides the keyboard that the search box may have opened.
		InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(_searchEdit.getWindowToken(), 0);
	}	
	
	View.OnClickListener _addListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			// The search view opens only when the login result's status is 3. Any other status
			// shows the result's message in a dialog instead.
			LoginResult loginResult = _profileManager.getLoginResult();
			
			if (loginResult.status != 3)
			{
				DialogUtilities.showTextDialog(tryParentContext(), loginResult.message, "");
			}
			else
			{
				push(ColleagueSearchID,(IStandardActivityToolbar)getParent(), getString(R.string.tab_colleagues), getToolbarTitle());
			}
		}
	};
	
	View.OnClickListener _addColleagueListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			// Friend is set and the parent toolbar button swapped at once, and then the insert is
			// requested. On success, the colleague list reloads so it shows the new friend.
			_colleague.Friend = true;
			StandardTabActivity parent = (StandardTabActivity)getParent();
			parent.removeToolBarItem(Add_Remove_ID);
			parent.addToolBarItemRight(Add_Remove_ID, "-", _removeColleagueListener);
			
			_profileManager.insertMyColleague(_colleague.docId, new TaskCompleteListener()
			{
				public void onComplete(Object data)
				{
					Boolean result = (Boolean)data;
					if (result)
					{
						Toast.makeText(ColleaguesActivity.this, R.string.colleagueaddedmsg, Toast.LENGTH_LONG).show();
						_colleagueAdapter.loadItems(null);
					}
				}
			});
			
			// The two pops step back from the profile through the view below it. They run right
			// away, not after the insert completes.
			pop();
			pop();
		}
	};
	
	View.OnClickListener _removeColleagueListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			_colleague.Friend = false;
			StandardTabActivity parent = (StandardTabActivity)getParent();
			parent.removeToolBarItem(Add_Remove_ID);
			parent.addToolBarItemRight(Add_Remove_ID, "+", _addColleagueListener);

			// The removal mirrors the add: the flag and button flip first, and the list reloads
			// only when the callback reports true.
			_profileManager.removeMyColleague(_colleague.docId, new TaskCompleteListener()
			{
				public void onComplete(Object data)
				{
					Boolean result = (Boolean)data;
					if (result)
					{
						Toast.makeText(ColleaguesActivity.this, R.string.colleagueremovedmsg, Toast.LENGTH_LONG).show();
						_colleagueAdapter.loadItems(null);
					}
				}
			});
			
			pop();
			pop();
		}
	};		
	
	AdapterView.OnItemClickListener _searchItemClicked = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			showProfile(position, true);
		}
	};	
	
	TextWatcher _watcher = new TextWatcher() 
	{
		@Override
		public void afterTextChanged(Editable arg0) 
		{
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// Every text change starts a new search with the whole current text of the box.
			String searchStr = _searchEdit.getText().toString();
			
			// Before the first load has made the search adapter, that load searches the text.
			if (_colleagueSearchAdapter != null)
				_colleagueSearchAdapter.loadItems(searchStr, null);
		}
	};	
	
	/**
	 * Pushes the profile view, then takes the model at the tapped position from the search adapter
	 * or the list adapter and stores it in _colleague. The toolbar gets "-" for friends and "+"
	 * for others. The add and remove handlers later remove this item before adding its
	 * replacement.
	 */
	public void showProfile(int position, boolean fromSearch)
	{
		push(ColleagueProfileID, (IStandardActivityToolbar)getParent(), getString(R.string.search), getToolbarTitle());
			
		if (fromSearch)
		{
			_colleague = (ColleagueProfileModel)_colleagueSearchAdapter.getItem(position);
		}
		else
		{
			_colleague = (ColleagueProfileModel)_colleagueAdapter.getItem(position);
		}
		
		_profileFromSearch = fromSearch;
		
		StandardTabActivity parent = (StandardTabActivity)getParent();
		
		if (_colleague.Friend)
		{
			parent.addToolBarItemRight(Add_Remove_ID, "-", _removeColleagueListener);
		}
		else
		{
			parent.addToolBarItemRight(Add_Remove_ID, "+", _addColleagueListener);
		}
		
		setUiFromModel(_colleague);
	}	
	
	public void setUiFromModel(ColleagueProfileModel mod)
	{
		// The avatar reloads only for a non-empty image path, which is appended to the web
		// services base URL. Otherwise the avatar shown before is left in place.
		if (mod.Image != null && !mod.Image.equals(""))
		{
			_avatar.reloadDisplay(Services.getWebServicesUrl() + mod.Image);
		}
		
		_name.setText(mod.Name);
		_email.setText(mod.Email);
		_bio.setText(mod.Bio);
		_deg.setText(mod.Degree);
		// The list-type fields are formatted from _colleague. That is the same object as mod when
		// called from showProfile.
		_lang.setText(_colleague.getLanguagesString());
		_spec.setText(_colleague.getSpecialityString());
		_deg.setText(_colleague.getDegreesString());
		_rating.setText(mod.Rating);
		_answered.setText(String.valueOf(mod.QuestionsAnswered));
	}
	
	private void startVoiceRecognitionActivity()
    {
        // Create an intent that can start the Speech Recognizer activity
       Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

       // Given an hint to the recognizer about what the user is going to say
       intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                       RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

       // Display an hint to the user about what he should say.
       intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Search locations");

       // Request code 1001 marks the voice result in onActivityResult.
       startActivityForResult(intent, 1001);
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only RESULT_OK results are handled. Any other result code leaves the screen unchanged.
    	if (resultCode == RESULT_OK)
    	{
	        switch (requestCode)
	        {
	            case AppConstants.COLLEAGUE_SEARCH_ACTIVITY_ID:
	            {
	        		int id = data.getExtras().getInt(AppConstants.EXTRA_COLLEAGUE_ID, -1);
	            	break;
	            }
	            
	            // voice recognition result
	            case 1001:
	            {
	                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	                
	                // The recognizer lists matches best first, so the first one is used. Setting
	                // it in the box fires the text watcher, which reruns the search.
	                if (matches.size() > 0)
	                {
	                	_searchEdit.setText(matches.get(0));
	                }
	                break;
	            }
	       }
    	}
    }   
						
}
