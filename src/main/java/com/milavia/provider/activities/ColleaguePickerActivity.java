/*
 * Lets the user pick one colleague from a list and hands that colleague's document id back to the
 * caller. The adapter is created and loaded on the first resume only. A tap on a row sets
 * RESULT_OK with the id under EXTRA_COLLEAGUE_ID and finishes the activity.
 */
package com.milavia.provider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.milavia.library.activities.StandardActivity;
import com.milavia.library.models.ColleagueProfileModel;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.provider.R;
import com.milavia.provider.adapters.ColleagueListAdapter;

public class ColleaguePickerActivity extends StandardActivity
{
	ListView _colleagues;
	ColleagueListAdapter _colleagueAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.opinion);
		
		setStandardActivityContent(R.layout.colleagues_picker_layout);
		
		_colleagues = (ListView)findViewById(R.id.colleagues_picker_layout_list);
		_colleagues.setOnItemClickListener(_itemClicked);
	}
	
	public void onResume()
	{
		super.onResume();
		
		// The null check means later resumes keep the existing adapter instead of reloading it.
		// The load callback does nothing, so the list fills on the adapter's own.
		if (_colleagueAdapter == null)
		{
			_colleagueAdapter = new ColleagueListAdapter(false);
			_colleagues.setAdapter(_colleagueAdapter);
			_colleagueAdapter.loadItems(new TaskCompleteListener() {
				@Override
				public void onComplete(Object data)
				{
					
				}
			});
		}
	}
	
	AdapterView.OnItemClickListener _itemClicked = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			// The model is read from the adapter by the tapped position, so the returned id
			// belongs to that row.
			ColleagueProfileModel mod = (ColleagueProfileModel)_colleagueAdapter.getItem(position);
			setResult(RESULT_OK, new Intent().putExtra(AppConstants.EXTRA_COLLEAGUE_ID, mod.docId));
			finish();
		}
	};
}
