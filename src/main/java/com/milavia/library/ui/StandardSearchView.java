/*
 * Connects a search text field, a voice button and a result list to an IStandardSearchAdapter.
 * Each text change sends the whole current text to the adapter as its filter, and the list shows
 * the adapter's list adapter. When a speech recognizer is installed, the voice button starts it
 * for a result and registers this view with Services under a request code. The recognized phrase
 * is then written into the field, which runs the filter again. One constructor inflates its own
 * layout; the other binds to views already in an activity.
 */
package com.milavia.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.milavia.library.R;
import com.milavia.library.activities.IActivityResultListener;
import com.milavia.library.adapters.IStandardSearchAdapter;
import com.milavia.library.services.Services;

import java.util.ArrayList;
import java.util.List;

public class StandardSearchView extends RelativeLayout implements IActivityResultListener {
	/**
	 * Only afterTextChanged acts, passing the full text rather than the change; edits made before
	 * setAdapter are not passed to any adapter.
	 */
	TextWatcher _textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (_adapter != null) {
				_adapter.setFilter(_searchEdit.getText().toString());
			}			
		}
	};
	

	/**
	 * The voice button casts this context to Activity, so voice search needs an Activity context.
	 */
	public StandardSearchView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.standard_search_layout, this);

		_searchEdit = (EditText) findViewById(R.id.standard_search_search_edit);
		_searchEdit.addTextChangedListener(_textWatcher);
		_searchBtn = (ImageButton) findViewById(R.id.standard_search_search_btn);
		_searchList = (ListView) findViewById(R.id.standard_search_list);

		// voice search is only enabled when a speech recognizer is installed
		PackageManager pm = ctx.getPackageManager();
        // Asks the package manager for activities that handle the speech intent; with none, the
        // button is disabled instead.
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
        	_searchBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startVoiceRecognitionActivity((Activity)ctx);
				}
			});
        }else{
        	_searchBtn.setEnabled(false);
        }

		
	}
	
	/**
	 * Hides the soft keyboard for the window the search field belongs to.
	 */
	public void closeKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) _searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMgr.hideSoftInputFromWindow(_searchEdit.getWindowToken(), 0);		
	}

	/**
	 * This constructor inflates nothing. It finds its views in the activity's existing content.
	 */
	public StandardSearchView(Activity ctx) {
		super(ctx);

		// These views must already be in the activity's content, or _searchEdit is null and the
		// next line throws.
		_searchEdit = (EditText) ctx.findViewById(R.id.standard_search_search_edit);
		_searchEdit.addTextChangedListener(_textWatcher);
		_searchBtn = (ImageButton) ctx.findViewById(R.id.standard_search_search_btn);
		_searchList = (ListView)ctx.findViewById(R.id.standard_search_list);

		PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
        	_searchBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startVoiceRecognitionActivity(ctx);
				}
			});
        }else{
        	_searchBtn.setEnabled(false);
        }

		
	}
	/**
	 * Services uses this code to route the recognizer's result back here, and onActivityResult
	 * checks it.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1001; 
	private void startVoiceRecognitionActivity(final Activity ctx) { 
		// The listener is registered before the recognizer starts, so it is already in place when
		// the result comes back.
		Services.getInstance().setResultListener(VOICE_RECOGNITION_REQUEST_CODE, this);
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH); 
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); 
	    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Search locations"); 
	    ctx.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE); 
	} 
	EditText _searchEdit;
	ImageButton _searchBtn;
	ListView _searchList;
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		_searchList.setOnItemClickListener(listener);
	}
	
	IStandardSearchAdapter _adapter;
	public void setAdapter(IStandardSearchAdapter adapter) {
		// The list gets the adapter's list adapter; the null check covers a list view that was not
		// found.
		_adapter = adapter;
		if (_searchList !=null) {
			_searchList.setAdapter(adapter.getListAdapter());
		}
	}

	public void loadItems() {
		if (_adapter !=null) {
			_adapter.loadItems();
		}
	}

	public void notifyDataSetChanged() {
		if (_adapter !=null) {
			_adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Acts only on this view's request code with RESULT_OK; other results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) { 
            // put the best recognition match into the search field
            ArrayList<String> matches = data.getStringArrayListExtra( 
                    RecognizerIntent.EXTRA_RESULTS); 
            // An empty match list leaves the field as it is; setting the text triggers the
            // watcher, which refilters the list.
            if (matches.size()>0) {
                _searchEdit.setText(matches.get(0));
            }
        }		
	}
}
