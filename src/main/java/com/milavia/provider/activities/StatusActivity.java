/*
 * Home tab status page. onCreate wires the views and the toggle's click listener. onResume
 * refreshes everything from ProviderProfileDataManager each time the page is shown, but only while
 * a provider is authenticated. The online state is fetched asynchronously, and a tap on the toggle
 * sends the new state back.
 */
package com.milavia.provider.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milavia.library.models.ProviderProfileModel;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.library.ui.ImageViewDelayLoad;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

/**
 * The Home tab's status page: name, speciality and photo, the HR approval state and the
 * online/offline toggle.
 */
public class StatusActivity extends StandardActivityProvider
{
	ProviderProfileDataManager _profileManager;
	ImageViewDelayLoad _img;
	TextView _name;
	TextView _speciality;
	TextView _hrStatus;
	ImageView _medical;
	ToggleButton _online;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		showHeader(false);
		setStandardActivityContent(R.layout.home_status_layout);

		_profileManager = (ProviderProfileDataManager) Services.getInstance().getDataManager("ProviderProfileDataManager");
		_img = (ImageViewDelayLoad)findViewById(R.id.home_status_layout_img);
		_name = (TextView)findViewById(R.id.home_status_layout_name);
		_speciality = (TextView)findViewById(R.id.home_status_layout_speciality);
		_hrStatus = (TextView)findViewById(R.id.home_status_layout_hr_status);
		_medical = (ImageView)findViewById(R.id.home_status_layout_medical);
		_online = (ToggleButton)findViewById(R.id.home_status_layout_status);
		_online.setOnClickListener(_onlineClick);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// While no one is signed in, the views keep whatever they showed before.
		if (!_profileManager.isAuthenticated())
			return;

		ProviderProfileModel model = _profileManager.getProfile();
		_name.setText(model.firstName + " " + model.lastName);
		_speciality.setText(model.Specialty);
		// The photo path is relative to the web services URL. A null or empty path keeps the
		// current image.
		if (model.image != null && !model.image.equals(""))
			_img.reloadDisplay(Services.getWebServicesUrl() + model.image);

		boolean approved = _profileManager.isApproved();
		_hrStatus.setText(approved ? R.string.approved : R.string.awaiting_approval);
		_medical.setImageResource(approved ? R.drawable.medical_green : R.drawable.medical_gray);

		// The toggle shows its previous state until the result arrives. The result must be a
		// Boolean, or the cast throws.
		_profileManager.isDocOnline(new TaskCompleteListener()
		{
			@Override
			public void onComplete(Object data)
			{
				// setChecked from code does not fire the click listener, so showing the fetched
				// state never sends it back.
				_online.setChecked((Boolean)data);
			}
		});
	}

	View.OnClickListener _onlineClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The click has already flipped the toggle, so isChecked is the state the user asked
			// for. With a null listener, nothing is told of the outcome.
			_profileManager.setDocOnline(_online.isChecked(), null);
		}
	};

	@Override
	public boolean isValidActivity()
	{
		return false;
	}

	@Override
	public String getTag()
	{
		// The same localized string serves as the tag for both registering and unregistering with
		// the parent.
		return getString(R.string.tab_status);
	}
}
