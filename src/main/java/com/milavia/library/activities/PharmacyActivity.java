/*
 * Shows a full-screen list with no title bar, filled by a PharmacyAdapter whose items are loaded
 * before it is attached to the list view.
 */
package com.milavia.library.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.milavia.library.R;
import com.milavia.library.adapters.PharmacyAdapter;

public class PharmacyActivity extends Activity {
	ListView _pharmacyList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pharmacy_layout);
		_pharmacyList = (ListView)findViewById(R.id.pharmacy_layout_list);
		
		PharmacyAdapter adaptor = new PharmacyAdapter();
		adaptor.loadItems();
		
		_pharmacyList.setAdapter(adaptor);
	}
}
