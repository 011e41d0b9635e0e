/*
 * Turns the pharmacy and physician list held by AppDataManager into list rows. loadItems takes a
 * snapshot of the manager's current list and tells the list view to redraw. getView fills a
 * recycled or newly inflated pharmacy_row with an icon chosen by type, the name, the address and
 * the distance text.
 */
package com.milavia.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.library.R;
import com.milavia.library.datamanagers.AppDataManager;
import com.milavia.library.models.Pharmacy;
import com.milavia.library.services.Services;

import java.util.ArrayList;

/**
 * Rows for the pharmacies and physicians cached by AppDataManager, in server order.
 */
public class PharmacyAdapter extends BaseAdapter {

	ArrayList<Pharmacy> _pharmacies = new ArrayList<Pharmacy>();

	/**
	 * Takes the list AppDataManager holds now; it is not refreshed later.
	 */
	public void loadItems() {
		AppDataManager dataManager = (AppDataManager) Services.getInstance().getDataManager("AppDataManager");
		// This copies the list but shares the Pharmacy objects, so distances written into them
		// later show on the next redraw. Pharmacies the manager adds later do not appear until
		// loadItems runs again. If it is called before the manager's prefetch has finished, the
		// snapshot is empty.
		_pharmacies = new ArrayList<Pharmacy>(dataManager.getPharmacies());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _pharmacies.size();
	}

	@Override
	public Object getItem(int position) {
		return _pharmacies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it is not stable across reloads.
		return position;
	}

	/**
	 * The distance reads as the map callout's: "(12 miles)", or "(no GPS data)" for -1.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflate only when the list view has no recycled row to reuse.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.pharmacy_row, null);
		}

		Pharmacy pharmacy = _pharmacies.get(position);

		ImageView icon = (ImageView) v.findViewById(R.id.pharmacy_row_icon);
		// With the constant on the left, a null type does not throw. Every type other than
		// TypePhysician, null included, gets the rx icon.
		if (Pharmacy.TypePhysician.equals(pharmacy.type))
			icon.setImageResource(R.drawable.icon_doc);
		else
			icon.setImageResource(R.drawable.icon_rx);

		((TextView) v.findViewById(R.id.pharmacy_row_name)).setText(pharmacy.name);
		((TextView) v.findViewById(R.id.pharmacy_row_address)).setText(pharmacy.address);

		String sLoc;
		// intValue truncates rather than rounds. For example, 12.8 shows as "(12 miles)" and 0.4
		// shows as "(0 miles)".
		if (pharmacy.distance == -1) sLoc = "(no GPS data)";
		else sLoc = "(" + String.valueOf(pharmacy.distance.intValue()) + " miles)";
		((TextView) v.findViewById(R.id.pharmacy_row_distance)).setText(sLoc);

		return v;
	}
}
