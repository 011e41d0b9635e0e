/*
 * Shows a list of canned responses that the user can add, edit or delete. Tapping Add opens a
 * text-input dialog and passes any non-empty text to the adapter. Tapping an item opens a dialog
 * prefilled with its message, whose Update, Delete and Cancel buttons go to the adapter's update
 * and remove calls or do nothing. Every change goes through the one adapter built in onCreate.
 */
package com.milavia.provider.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.milavia.library.models.CannedResponse;
import com.milavia.library.uiutilities.DialogUtilities;
import com.milavia.provider.R;
import com.milavia.provider.adapters.CannedListAdapter;

public class CannedActivity extends StandardActivityProvider
{
	Button _add;
	ListView _cannedList;
	CannedListAdapter _cannedAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		showHeader(false);
		setStandardActivityContent(R.layout.home_canned_layout);
		
		_add = (Button)findViewById(R.id.home_canned_layout_add_btn);
		_add.setOnClickListener(_addListener);
		
		_cannedList = (ListView)findViewById(R.id.home_canned_layout_listview);

		_cannedAdapter = new CannedListAdapter();
		_cannedList.setOnItemClickListener(_onCannedItemClicked);
		_cannedList.setAdapter(_cannedAdapter);
		
	}
	
	/**
	 * Dialogs are built on the context returned by tryParentContext(). The EditText is made on
	 * that same context and kept final so the Update handler can read the edited text after the
	 * dialog closes.
	 */
	AdapterView.OnItemClickListener _onCannedItemClicked = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		{
			final CannedResponse response = (CannedResponse) arg0.getItemAtPosition(arg2);
			
			Context ctx = tryParentContext();
			
			final String title = ctx.getResources().getString(R.string.edit_canned);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setTitle(title);

			final EditText input = new EditText(ctx);
			input.setText(response.message);
			alert.setView(input);
			
            alert.setPositiveButton(ctx.getResources().getString(R.string.update), new DialogInterface.OnClickListener()
            {
            	public void onClick(DialogInterface dialog, int whichButton) 
            	{
                    String value = input.getText().toString();
                    // The adapter receives both the new text and the original response object, so
                    // the item being edited is identified by the tapped model.
                    _cannedAdapter.updateItem(value, response);
            	}
            });             
            
            alert.setNeutralButton(ctx.getResources().getString(R.string.delete), new DialogInterface.OnClickListener()
            {
            	public void onClick(DialogInterface dialog, int whichButton) 
            	{
                    _cannedAdapter.removeItem(response);
            	}
            });             
            
            alert.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
            	public void onClick(DialogInterface dialog, int whichButton) 
            	{
            		
            	}
            });
            alert.show();		
		}
	};
	
	View.OnClickListener _addListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			DialogUtilities.showTextInputDialog(tryParentContext(), "", getString(R.string.add_canned), "", 0, new DialogUtilities.IDialogSingleTextListener() 
			{
				@Override
				public void onResult(String val, int which) 
				{
					// Null and empty results are skipped, so a blank confirm adds nothing. Text of
					// only spaces is not empty and is still added.
					if (val != null && val.compareTo("") != 0)
					{
						_cannedAdapter.addItem(val);
					}
				}
			});
		}
	};
	@Override
	public boolean isValidActivity() 
	{
		return false;
	}	
	
	@Override
	public String getTag()
	{
		// The tab tag is the localized tab label.
		return getString(R.string.tab_canned);
	}
}
