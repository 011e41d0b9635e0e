/*
 * Compound view for entering a height in feet and inches. Each of its two buttons opens a
 * single-choice list dialog, with feet from 3 to 9 and inches from 0 to 11. A choice stores the
 * picked string and calls computeValue, which rebuilds the button labels and the displayed text.
 * setValue parses a string into the two parts and getValue returns the displayed text, so values
 * go in and come out in a format that setValue can read.
 */
package com.milavia.library.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.library.R;
import com.milavia.library.uiutilities.DialogUtilities;

public class HeightPicker extends LinearLayout {

	TextView	_val;
	Button		_ft;
	Button		_inches;
	
	/**
	 * An empty string means no value has been chosen yet; computeValue then shows only the bare
	 * unit label on the button.
	 */
	String		_ftStr = "";
	String		_inchesStr = "";

	public HeightPicker(Context context) {
		super(context);
		init();
	}

	public HeightPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.height_picker, this);
		_val = (TextView) findViewById(R.id.height_picker_text);
		_ft  = (Button) findViewById(R.id.height_picker_feet_btn);
		_ft.setOnClickListener(_onClickFeet);
		_inches = (Button) findViewById(R.id.height_picker_inches_btn);
		_inches.setOnClickListener(_onClickInches);
	}

	View.OnClickListener _onClickFeet = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String[] ditems = {"3","4","5","6","7","8","9"};
			// The current feet string picks the preselected row. When nothing is chosen yet, or
			// nothing matches, row 0 ("3") is preselected.
			int sel = 0;
			for(int i = 0; i < ditems.length;i++) {
				if (ditems[i].compareTo(_ftStr) == 0) {
					sel = i;
					break;
				}							
			}
			Context c = getContext();
			String msg = c.getResources().getString(R.string.set) + " " + c.getResources().getString(R.string.feet);
			DialogUtilities.showTextListSingleDialog(c, ditems, sel,msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped row, so it indexes the same ditems array
					// that the dialog was built from.
					_ftStr = ditems[which];
					computeValue();
					dialog.dismiss();
				}
			});
		}
	};

	View.OnClickListener _onClickInches = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String[] ditems = {"0","1","2","3","4","5","6","7","8","9","10","11"};
			// Works as for feet; an unset inches value preselects row 0 ("0").
			int sel = 0;
			for(int i = 0; i < ditems.length;i++) {
				if (ditems[i].compareTo(_inchesStr) == 0) {
					sel = i;
					break;
				}							
			}			
			Context c = getContext();
			String msg = c.getResources().getString(R.string.set) + " " + c.getResources().getString(R.string.inches);
			DialogUtilities.showTextListSingleDialog(c, ditems, sel, msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_inchesStr = ditems[which];
					computeValue();
					dialog.dismiss();
				}
			});
		}
	};
	
	public void computeValue() {
		String ft = getContext().getResources().getString(R.string.feet);
		String inches = getContext().getResources().getString(R.string.inches);
		if (_ftStr.compareTo("")!= 0) {
		    ft = _ftStr+ " " + ft;
		}
		if (_inchesStr.compareTo("")!= 0) {  
		  inches = _inchesStr + " " + inches ;
		}
		_ft.setText(ft);
		_inches.setText(inches);		
		// The display marks inches with two single quotes, so "5" and "11" give "5' 11''".
		String str = _ftStr +"' "+ _inchesStr + "''";
		_val.setText(str);
	}
	
	public void setValue(String val) {
		_ftStr = "";
		_inchesStr = "";
		// Example: "5' 11''" splits on the single quote into "5" and " 11", because trailing empty
		// pieces are dropped; that gives 5 feet. " 11" split on a double quote stays " 11", which
		// trims to "11". The form "5' 11\"" gives the same result. Input with no single quote
		// leaves both parts empty.
		String[] ar = val.split("'");
		if (ar.length > 1) {
			_ftStr = ar[0].trim();
			ar = ar[1].split("\"");
			if (ar.length > 0) {	
				_inchesStr = ar[0].trim();
			}
		}
		computeValue();
    }
    public String getValue()
    {
		// Returns the displayed text, which is in the format that setValue parses.
		return _val.getText().toString();
    }

}
