/*
 * Compound view with a country spinner and a US-state spinner, each filled from a fixed string
 * array. init inflates the layout, finds the labels and spinners by id, and attaches the adapters
 * and listeners, so it must run before any getter or setter touches the spinners. Choosing the
 * country at position 0 shows the state label and spinner, and any other position hides them. The
 * setters select an item by exact match against the arrays, and the getters return the selected
 * array entry.
 */
package com.milavia.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.milavia.library.R;

public class CountryStatePicker extends RelativeLayout {

	TextView _countryLbl;
	Spinner  _countrySpinner;
	TextView _stateLbl;
	Spinner  _stateSpinner;
	
    /**
     * Order matters here: the entry at index 0 is the one whose selection shows the state
     * controls.
     */
    public static final String[] listofcountries = { "United States" };
    
    /**
     * Each entry is "Name: XX". setState and getState use this whole string, for example "Texas:
     * TX", not the name or code alone.
     */
    public static final String[] listofstates = {"Alabama: AL", "Alaska: AK","Arizona: AZ", "Arkansas: AR",
         "California: CA","Colorado: CO","Connecticut: CT", "Delaware: DE","Florida: FL",        
         "Georgia: GA","Hawaii: HI","Idaho: ID","Illinois: IL","Indiana: IN","Iowa: IA", 
         "Kansas: KS","Kentucky: KY","Louisiana: LA","Maine: ME","Maryland: MD","Massachusetts: MA", 
         "Michigan: MI","Minnesota: MN","Mississippi: MS","Missouri: MO","Montana: MT", 
         "Nebraska: NE","Nevada: NV","New Hampshire: NH","New Jersey: NJ","New Mexico: NM", 
         "New York: NY","North Carolina: NC","North Dakota: ND","Ohio: OH","Oklahoma: OK", 
         "Oregon: OR","Pennsylvania: PA","Rhode Island: RI","South Carolina: SC","South Dakota: SD", 
         "Tennessee: TN","Texas: TX","Utah: UT","Vermont: VT","Virginia: VA", 
         "Washington: WA","West Virginia: WV","Wisconsin: WI","Wyoming: WY"
    };
	
	public CountryStatePicker(Context context) {
		super(context);
		init(null);
	}

	public CountryStatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CountryStatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public void init(AttributeSet attrs) {
		// Inflating with this as root adds the layout's children to this view, which is why the
		// findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.country_state_picker_layout, this);

		int[] attrsWanted = new int[] {
				android.R.attr.text,
		};
	    // When attrs is null, as from the one-argument constructor, the array holds no value and
	    // getResourceId returns the -1 default.
	    TypedArray a = getContext().obtainStyledAttributes(attrs, attrsWanted);
	    int resId = a.getResourceId(0, -1);
	    // The text attribute is optional; only resolve it when present
	    if (resId != -1) {
	        getResources().getString(resId);
	    }
	    // A TypedArray must be recycled once its values have been read.
	    a.recycle();
		
		_countryLbl = (TextView) findViewById(R.id.country_state_picker_country_lbl);		
		_countrySpinner = (Spinner) findViewById(R.id.country_state_picker_country_spin);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item,listofcountries);
        _countrySpinner.setAdapter(countryAdapter);
        _countrySpinner.setOnItemSelectedListener(_onCountrySelected);
		
		_stateLbl = (TextView) findViewById(R.id.country_state_picker_state_lbl);
		_stateSpinner = (Spinner) findViewById(R.id.country_state_picker_state_spin);
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item,listofstates);
        _stateSpinner.setAdapter(stateAdapter);
        _stateSpinner.setOnItemSelectedListener(_onStateSelected);
        
	}
	
	/**
	 * Visibility uses GONE rather than INVISIBLE, so the hidden state controls take no space in
	 * the layout.
	 */
	AdapterView.OnItemSelectedListener  _onCountrySelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View arg1,int position, long id) {
			if (position == 0) {
				_stateLbl.setVisibility(VISIBLE);
				_stateSpinner.setVisibility(VISIBLE);
			} else {
				_stateLbl.setVisibility(GONE);
				_stateSpinner.setVisibility(GONE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}		
	};

	/**
	 * Does nothing when a state is picked; the chosen state is read on demand through getState.
	 */
	AdapterView.OnItemSelectedListener  _onStateSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View arg1,int position, long id) {
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}		
	};
	
	/**
	 * The comparison uses equals on the whole string, so case and spacing must match an entry.
	 * With no match, or with null, the current selection stays as it is.
	 */
	public void setCountry(String country) {
		for(int i = 0; i < listofcountries.length;i++) {
			if (listofcountries[i].equals(country)) {
				_countrySpinner.setSelection(i);
				break;
			}
		}
	}
	/**
	 * Returns the selected entry exactly as it appears in listofcountries.
	 */
	public String getCountry() {
		return (String) _countrySpinner.getSelectedItem();
	}
	/**
	 * Uses the same exact-match rule as setCountry, against listofstates.
	 */
	public void setState(String state) {
		for(int i = 0; i < listofstates.length;i++) {
			if (listofstates[i].equals(state)) {
				_stateSpinner.setSelection(i);
				break;
			}
		}
	}
	/**
	 * The cast holds because the adapter is built from a String array.
	 */
	public String getState() {
		return (String) _stateSpinner.getSelectedItem();
	}
}
