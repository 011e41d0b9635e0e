/*
 * Compound view with a number field and a unit spinner, inflated from value_unit_picker. setUnits
 * should come before setValue, because setValue looks the unit up in _units and selects the
 * spinner entry by the same index.
 */
package com.milavia.library.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.milavia.library.R;
import com.milavia.library.uiutilities.DialogUtilities;

/**
 * A number and a unit chosen from a spinner, read and written together as "<number> <unit>",
 * e.g. "150 lbs".
 */
public class ValueUnitPicker extends LinearLayout {

	EditText	_value;
	Spinner		_unit;

	/**
	 * Starts empty, so setValue before setUnits does not throw; it then finds no unit and selects
	 * index 0.
	 */
	String[]	_units = {};

	public ValueUnitPicker(Context context) {
		super(context);
		init();
	}

	public ValueUnitPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.value_unit_picker, this);
		_value = (EditText) findViewById(R.id.value_unit_picker_value);
		_unit = (Spinner) findViewById(R.id.value_unit_picker_spin);
	}

	public void setUnits(String[] units) {
		_units = units;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, units);
		_unit.setAdapter(adapter);
	}

	/**
	 * "150 kg" puts 150 in the field and selects kg. A unit that is not in the list, or no unit,
	 * selects the first one.
	 */
	public void setValue(String val) {
		// The limit of 2 keeps everything after the first space as the unit. "150 lbs extra" looks
		// for "lbs extra", finds no match and falls back to the first unit. "150  kg" with two
		// spaces still matches kg after the trim.
		String[] ar = val.trim().split(" ", 2);
		_value.setText(ar[0]);
		int sel = 0;
		if (ar.length > 1) {
			for (int i = 0; i < _units.length; i++) {
				if (_units[i].equals(ar[1].trim())) {
					sel = i;
					break;
				}
			}
		}
		// The spinner is always reselected, so a value without a known unit resets it to index 0.
		_unit.setSelection(sel);
	}

	/**
	 * Only the number type changes the field, to numeric input as in DialogUtilities.
	 */
	public void setEditType(int editorType) {
		// Other types leave the input type as it was, so a field once switched to numbers stays
		// numeric.
		if (editorType == DialogUtilities.EditorTypeNumber) {
			_value.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	/**
	 * "" while no number is entered.
	 */
	public String getValueWithUnit() {
		String val = _value.getText().toString().trim();
		if (val.length() == 0)
			return "";
		// Joined with a single space, the same form setValue splits.
		return val + " " + _unit.getSelectedItem().toString();
	}

	public EditText getEditText() {
		return _value;
	}
}
