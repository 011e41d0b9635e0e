/*
 * Compound view of four pin fields inflated from provider_pin_layout. setValue spreads a string
 * across them and getValue joins them back.
 */
package com.milavia.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.milavia.library.R;

/**
 * Shows a provider pin one character per field; characters beyond the fourth stay in the last
 * field.
 */
public class ProviderPinView extends LinearLayout {

	/**
	 * The order matches provider_pin_1 to provider_pin_4; setValue and getValue both rely on it.
	 */
	EditText[]	_fields = new EditText[4];

	public ProviderPinView(Context context) {
		super(context);
		init();
	}

	public ProviderPinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		// Inflating with this as the root attaches the fields as children, so the findViewById
		// calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.provider_pin_layout, this);
		_fields[0] = (EditText) findViewById(R.id.provider_pin_1);
		_fields[1] = (EditText) findViewById(R.id.provider_pin_2);
		_fields[2] = (EditText) findViewById(R.id.provider_pin_3);
		_fields[3] = (EditText) findViewById(R.id.provider_pin_4);
	}

	/**
	 * "AA#Dj" gives "A", "A", "#" and "Dj".
	 */
	public void setValue(String val) {
		// Fields past the end of val are cleared. For example, "AB" gives "A", "B", "" and "", so
		// old digits never linger.
		for (int i = 0; i < _fields.length; i++) {
			String part = "";
			if (i < val.length())
				part = (i < _fields.length - 1) ? val.substring(i, i + 1) : val.substring(i);
			_fields[i].setText(part);
		}
	}

	public String getValue() {
		// Empty fields add nothing, so setValue("AB") then getValue() gives "AB" back.
		String val = "";
		for (EditText field : _fields) {
			val += field.getText().toString();
		}
		return val;
	}
}
