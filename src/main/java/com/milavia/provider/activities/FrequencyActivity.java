/*
 * Lets the provider pick a number from 1 to 50 in a spinner, shows it in a text view and stores
 * changes through the profile data manager. onCreate fills the spinner, attaches the selection
 * listener and then asks the manager for the stored value, which it shows and preselects.
 * _numberClients holds the last known value, so picking the value already stored sends nothing.
 * _bInitial drops the one selection event the spinner raises on its first layout.
 */
package com.milavia.provider.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.milavia.library.services.Services;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

public class FrequencyActivity extends StandardActivityProvider {

	TextView							_currFrequency;
	Spinner 							_spinner;
	ProviderProfileDataManager 			_providerManager;
	/**
	 * Stays -1 until the stored value arrives, so any pick made before then (always 1..50) differs
	 * from it and is saved.
	 */
	int									_numberClients = -1;
	boolean 							_bInitial = true;
	
	@Override
	public boolean isValidActivity() {
		return false;
	}
	
	@Override
	public String getTag() {
		return getString(R.string.tab_frequency);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_providerManager =  (ProviderProfileDataManager)Services.getInstance().getDataManager("ProviderProfileDataManager");

		showHeader(false);
		setStandardActivityContent(R.layout.home_freq_layout);
		
		_currFrequency = (TextView)findViewById(R.id.home_freq_layout_freq);
		_spinner = (Spinner)findViewById(R.id.home_freq_layout_spinner);

		 // Position p holds the value p + 1, so position 0 shows 1 and position 49 shows 50.
		 Integer[] items = new Integer[50];
	        for (int i = 0; i < items.length; i++)
	        {
	            items[i] = i + 1;
	        }
	        
	        ArrayAdapter<Integer> ad = new ArrayAdapter<Integer>(this,
	        		android.R.layout.simple_spinner_item, items);
	        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        _spinner.setAdapter(ad);

	        // the first selection event comes from the initial layout and is ignored
	        _bInitial = true;
	        _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) 
				{
					// The flag is cleared after every event, so only the first event is ever
					// dropped.
					if (!_bInitial)
					{
						int newVal = position + 1;
						_currFrequency.setText(String.valueOf(newVal));
						// When the loaded value 7 selects position 6, newVal is 7 and equals
						// _numberClients, so the value just read is not written back.
						if (_numberClients != newVal)
						{
							_numberClients = newVal;
							_providerManager.setClientHandle(_numberClients, new TaskCompleteListener()
							{
								
								@Override
								public void onComplete(Object data) 
								{

								}
							});
						}
					}
					_bInitial = false;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
		
		_providerManager.getClientsHandle(new TaskCompleteListener()
		{
			
			@Override
			public void onComplete(Object data) 
			{
				// The manager must deliver an Integer here, or the cast throws.
				_numberClients = (Integer) data;
				// Shown here too: selecting the item already selected raises no selection event,
				// and an event before the first layout is taken as the initial one.
				_currFrequency.setText(String.valueOf(_numberClients));
				// Value n maps back to position n - 1, so the stored value must lie in the
				// spinner's 1..50 range.
				_spinner.setSelection(_numberClients - 1);
			} 
		});
	}

}
