/*
 * Shows one colleague's profile, looked up by the id in the launching intent, and lets the user
 * add or remove that colleague. A single toolbar slot holds either a " + " or a " - " button. Each
 * click flips the model's Friend flag, swaps the button to the opposite action and asks the data
 * manager to store the change. A toast appears only when the callback reports true. Pressing Back
 * returns RESULT_OK with a finishnow flag set.
 */
package com.milavia.provider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.library.activities.StandardActivity;
import com.milavia.library.models.ColleagueProfileModel;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

public class ColleagueProfileActivity extends StandardActivity
{
	/**
	 * This one toolbar slot is reused for both buttons, and it is removed before the new button is
	 * added.
	 */
	private final static int Add_Remove_ID = 0;		
	
	ColleagueProfileModel _colleague;
	
	ProviderProfileDataManager _colleagueManager;
	
	TextView _name;
	TextView _email;
	TextView _bio;
	TextView _lang;
	TextView _spec;
	TextView _deg;
	TextView _rating;
	TextView _answered;
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// Back sets a result carrying finishnow=true and finishes. The key event is still passed
		// on to the base class afterwards.
		switch (keyCode)
	    {
	        case KeyEvent.KEYCODE_BACK:
	            Intent i = new Intent();
	            i.putExtra("finishnow", true);
	            setResult(RESULT_OK, i);
	            finish();
	            break;
	    }
	    return super.onKeyDown(keyCode, event);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.title_profile));
		
		setStandardActivityContent(this, R.layout.colleague_profile_layout);

		_name = (TextView)findViewById(R.id.colleague_profile_layout_name);
		_email = (TextView)findViewById(R.id.colleague_profile_layout_email);
		_bio = (TextView)findViewById(R.id.colleague_profile_layout_bio_val);
		_lang = (TextView)findViewById(R.id.colleague_profile_layout_lan_val);
		_spec = (TextView)findViewById(R.id.colleague_profile_layout_spec_val);
		_deg = (TextView)findViewById(R.id.colleague_profile_layout_deg_val);
		_rating = (TextView)findViewById(R.id.colleague_profile_layout_rate_val);
		_answered = (TextView)findViewById(R.id.colleague_profile_layout_answered_val);
		
		_colleagueManager = (ProviderProfileDataManager)Services.getInstance().getDataManager("ProviderProfileDataManager");
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Bundle.getInt gives 0 when the extra is absent, so a missing id is looked up as
			// colleague 0.
			Integer key = extras.getInt(AppConstants.EXTRA_COLLEAGUE_ID);
			_colleague = _colleagueManager.getColleague(key);
			
			// The first button matches the current Friend state: friends get " - " to remove them,
			// and others get " + " to add them.
			if (_colleague.Friend)
			{
				addToolBarItemRight(Add_Remove_ID, " - ", _removeListener);
			}
			else
			{
				addToolBarItemRight(Add_Remove_ID, " + ", _addListener);
			}
			
			setUiFromModel(_colleague);
		}
	}
	
	View.OnClickListener _addListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The flag and toolbar change at once, before the insert finishes, and they stay
			// changed whatever the callback reports.
			_colleague.Friend = true;
			removeToolBarItem(Add_Remove_ID);
			addToolBarItemRight(Add_Remove_ID, " - ", _removeListener);
			
			_colleagueManager.insertMyColleague(_colleague.docId, new TaskCompleteListener()
			{
				public void onComplete(Object data)
				{
					// The callback data is cast to Boolean and unboxed. Only true shows the toast.
					Boolean result = (Boolean)data;
					if (result)
					{
						Toast.makeText(ColleagueProfileActivity.this, R.string.colleagueaddedmsg, Toast.LENGTH_LONG).show();	
					}
				}
			});
		}
	};
	
	View.OnClickListener _removeListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			_colleague.Friend = false;
			removeToolBarItem(Add_Remove_ID);
			addToolBarItemRight(Add_Remove_ID, " + ", _addListener);

			_colleagueManager.removeMyColleague(_colleague.docId, new TaskCompleteListener()
			{
				public void onComplete(Object data)
				{
					Boolean result = (Boolean)data;
					if (result)
					{
						Toast.makeText(ColleagueProfileActivity.this, R.string.colleagueremovedmsg, Toast.LENGTH_LONG).show();				
					}
				}
			});
		}
	};
	
	public void setUiFromModel(ColleagueProfileModel mod)
	{
		_name.setText(mod.Name);
		_email.setText(mod.Email);
		_bio.setText(mod.Bio);
		// Languages, speciality and degrees come from _colleague's formatting helpers rather than
		// from mod. They therefore match the other fields only when mod is _colleague, as it is in
		// onCreate.
		_lang.setText(_colleague.getLanguagesString());
		_spec.setText(_colleague.getSpecialityString());
		_deg.setText(_colleague.getDegreesString());
		_rating.setText(mod.Rating);
		_answered.setText(String.valueOf(mod.QuestionsAnswered));
	}
}
