/*
 * Shows a Twitter status update screen. onCreate sets the title and layout, then builds a
 * TwitterHandler with the app keys and styles its background, description and button. The handler
 * calls back through this activity, which finishes when a status is posted or the handler cancels,
 * and a left Cancel toolbar button also finishes it.
 */
package com.milavia.library.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.milavia.library.R;
import com.milavia.twitter.TwitterHandler;

public class TwitterActivity extends StandardActivity implements TwitterHandler.ITwitterHandler
{
	private static String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
	private static String twitter_secret_key = "YOUR_TWITTER_SECRET_KEY";
	/**
	 * Toolbar id of the Cancel button.
	 */
	public static final Integer CloseButtonId = 1;
	TwitterHandler _twitter;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle(this.getString(R.string.twitter));
		setStandardActivityContent(R.layout.twitter_main);

		_twitter = new TwitterHandler(this,twitter_consumer_key, twitter_secret_key,this);
		_twitter.setBackground(R.drawable.background);
		Resources res = getResources();
		_twitter.setDescription(res.getColor(R.color.color_text_brown), getString(R.string.twitter_description));
		_twitter.setButton(R.drawable.brown_btn, res.getColor(R.color.color_text_highlight), getString(R.string.update_status));
		this.addToolBarItemLeft(CloseButtonId,this.getString(R.string.cancel),this._cancelClick);
		
	}
	@Override
	public void onStatusUpdated() 
	{
		this.finish();
	}
	@Override
	public void onCanceled() 
	{
		this.finish();		
	}
	View.OnClickListener _cancelClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) 
		{
			finish();
		}};
}
