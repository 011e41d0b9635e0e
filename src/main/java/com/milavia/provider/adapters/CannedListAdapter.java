package com.milavia.provider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavia.library.models.CannedResponse;
import com.milavia.library.services.Services;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

/**
 * Adapter for populating the list of canned responses
 */
public class CannedListAdapter extends BaseAdapter
{
	/**
	 * Interface object needed for the profile manager
	 */
	ProviderProfileDataManager _profileManager = (ProviderProfileDataManager)Services.getInstance().getDataManager("ProviderProfileDataManager");	
	
	/**
	 * Add a canned response. Reach out to the profile manager to add the response
	 * @param canned the canned response to add
	 */
	public void addItem(String canned)
	{
		// The adapter keeps no list of its own: count, items and rows are read from the profile
		// manager on every call, so a notify after each change is enough to redraw.
		_profileManager.insertMyCanned(canned);
		notifyDataSetChanged();
	}
	
	/**
	 * Remove a canned response. Reach out to the profile manager to remove the response
	 * @param canned the canned response to remove
	 */
	public void removeItem(CannedResponse canned)
	{
		// The removal happens in the profile manager; the notify makes the list read the shorter
		// collection again.
		_profileManager.removeMyCanned(canned);
		notifyDataSetChanged();
	}
	
	/**
	 * Update a canned response. Reach out to the profile manager to update the response
	 * @param newResponse the new response that will replace the old one
	 * @param currResponse the current canned response
	 */
	public void updateItem(String newResponse, CannedResponse currResponse)
	{
		_profileManager.updateMyCanned(newResponse, currResponse);
		notifyDataSetChanged();
	}
	
	// inherits
	@Override
	public int getCount()
	{
		// getCount and getView both read getMyCanned() live, so that collection must not change
		// without a notifyDataSetChanged, or positions can point past its end.
		return _profileManager.getMyCanned().size();
	}
	
	// inherits
	@Override
	public Object getItem(int position)
	{
		return _profileManager.getMyCanned().get(position);
	}
	
	// inherits
	@Override
	public long getItemId(int position)
	{
		// The id is the position, so after an insert or removal the same id can name a different
		// response.
		return position;
	}
	
	/**
	 * Retrieve the view for a canned response. Inflate the row layout, canned_list_row
	 * @param position the index of the canned response
	 * @param convertView the view object that will house the row contents, if available to be re-used
	 * @param parent the parent of the view object
	 * @return Returns the view object for the respective row/position
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.canned_list_row, null);
		}

		// The text is set on every call, so a recycled row never keeps the previous response's
		// message.
		CannedResponse canned = _profileManager.getMyCanned().get(position);

		// retrieve the text view
		TextView name = (TextView)v.findViewById(R.id.canned_list_row_text);
		// set the text view with the canned text
		name.setText(canned.message);

		return v;
	}
}
