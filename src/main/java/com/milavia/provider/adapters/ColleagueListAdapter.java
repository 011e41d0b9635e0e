package com.milavia.provider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.library.models.ColleagueProfileModel;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

import java.util.ArrayList;

/**
 * Adaoter for populating the list of colleagues
 */
public class ColleagueListAdapter extends BaseAdapter
{
	/**
	 * List of colleagues to be populated
	 */
	ArrayList<ColleagueProfileModel> _items = new ArrayList<ColleagueProfileModel>();
	/**
	 * Get all colleagues or the colleurges that are directly under the doc
	 */
	boolean _allColleagues = true;
	/**
	 * Call the profile manger to retrieve the colleagues info
	 */
	ProviderProfileDataManager _profileDataManager;
	
	/**
	 * Constructor. Create profile data manager and set teh flag whether all colleagues should be fetched, or only extended level
	 * @param allColleagues flag whether to get all colleagues (true) of extended level one colleagues list (false)
	 */
	public ColleagueListAdapter(boolean allColleagues)
	{
		// assign the flag
		_allColleagues = allColleagues;
		//create the profile data manager interface object
		_profileDataManager = (ProviderProfileDataManager)Services.getInstance().getDataManager("ProviderProfileDataManager");		
	}
	
	/**
	 * Retrieve the colleagues. Based on the flag call the relevant profile data manager function
	 * @param listener callback indicating completion
	 */
	private void getSource(TaskCompleteListener listener)
	{
		// get all
		if(_allColleagues)
		{
			// Both sources report through the same listener, and loadItems treats the result as an
			// ArrayList of ColleagueProfileModel.
			_profileDataManager.getAllColleagues(listener);
		}
		else // only extended
		{
			_profileDataManager.getFriendColleagues(listener);
		}
	}
	
	/**
	 * Populate the profile list.
	 * @param listener callback indicating completion
	 */
	public void loadItems(final TaskCompleteListener listener)
	{
		// retrieve the data
		getSource(new TaskCompleteListener() {

			// _items is cleared here, when the result arrives, so a load that overlaps another
			// replaces the list instead of adding to it. The outer listener gets null, not the
			// list; callers read the items through the adapter.
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object result)
			{
				// retrive as an array list
				ArrayList<ColleagueProfileModel> colleagues = (ArrayList<ColleagueProfileModel>)result;
				
				// clear the old list, then populate on the items
				_items.clear();
				_items.addAll(colleagues);
				// notify the adapter to refresh the list
				notifyDataSetChanged();

				// callback showing completion
				if(listener!=null)
					listener.onComplete(null);
			}
		});
	}
	
	/**
	 * Populate the profile list. Called on search, so a search string is provided
	 * @param token token based on which the list should be filtered (could be containing search)
	 * @param listener callback indicating completion
	 */
	public void loadItems(final String token, final TaskCompleteListener listener)
	{
		// call the retrieval of items
		// This is the same flow as loadItems(listener), but the result is filtered before it is
		// added.
		getSource(new TaskCompleteListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object result)
			{
				// retrive as an array list
				ArrayList<ColleagueProfileModel> items = (ArrayList<ColleagueProfileModel>)result;
				_items.clear();
				
				// retrieving all or token provided?
				if(token==null || token.compareTo("")==0)
				{
					// get and return all
					_items.addAll(items);
				}
				else
				{
					// filter the colleagues		
					for(int i=0;i<items.size();i++)
					{
						ColleagueProfileModel item = items.get(i);
						// This is a case-insensitive substring match on Name, so "ann" matches
						// "Joanne". A null or empty token keeps every colleague.
						if(item.Name.toLowerCase().contains(token.toLowerCase()))
							_items.add(item);
					}
				}
				
				// refresh the adapter list
				notifyDataSetChanged();
				// callback to indicate completion
				if(listener!=null)
					listener.onComplete(null);
			}
		});
	}
	//inherit
	@Override
	public int getCount()
	{
		return _items.size();
	}

	// inherit
	@Override
	public Object getItem(int position)
	{
		return _items.get(position);
	}

	// inherit
	@Override
	public long getItemId(int position)
	{
		// The id is the position in the current, possibly filtered, list.
		return position;
	}

	/**
	 * Retrieve the view for a colleague row. Inflate the row layout, colleague_list_row
	 * @param position the index of the colleague
	 * @param convertView the view object that will house the row contents, if available to be re-used
	 * @param parent the parent of the view object
	 * @return Returns the view object for the respective row/position
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as is, so status, name and speciality are all set on each call.
		View v = convertView;
		// inflate the layout
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.colleague_list_row, null);
		}
		
		ColleagueProfileModel model = _items.get(position);

		// status of the colleague
		ImageView status = (ImageView)v.findViewById(R.id.colleague_list_row_status);
		// Status is passed as the drawable level, which picks the status image.
		status.setImageLevel(model.Status);
		
		// name of the colleague
		TextView name = (TextView)v.findViewById(R.id.colleague_list_row_text);
		name.setText(model.Name);

		// speciality of the colleague
		TextView speciality = (TextView)v.findViewById(R.id.colleague_list_row_speciality);
		speciality.setText(model.getSpecialityString());

		return v;
	}
}
