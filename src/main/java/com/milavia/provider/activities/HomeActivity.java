/*
 * Hosts the provider's four home tabs (status, colleagues, frequency, canned), each with a custom
 * indicator one quarter of the screen wide. Share and upgrade toolbar buttons are added the first
 * time each tab is shown. The upgrade button's look follows the profile's premium flag and is
 * refreshed on tab change, on the login event and after a purchase. If the profile is not
 * authenticated on start, the parent activity opens LoginActivity. Upgrading runs a confirm
 * dialog, then BillingRevolutionActivity under request 1003; a positive result marks the doc
 * premium, saves the returned PIN in the profile and shows it. Share offers SMS, Facebook, Twitter
 * and, for approved premium profiles, a send intent.
 */
package com.milavia.provider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.milavia.library.activities.BillingRevolutionActivity;
import com.milavia.library.activities.StandardTabActivity;
import com.milavia.library.activities.TwitterActivity;
import com.milavia.library.services.EventsConstants;
import com.milavia.library.services.IEventNotification;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.library.uiutilities.DialogUtilities;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class HomeActivity extends StandardTabActivity
{
	ProviderProfileDataManager	_profile;
	/**
	 * Tab ids whose toolbar buttons were already added, so each tab gets its share and upgrade
	 * buttons only once.
	 */
	ArrayList<String> 			_loadedTabs = new ArrayList<String>();

	HomeTabIndicator 			_status;
	HomeTabIndicator 			_colleagues;
	HomeTabIndicator 			_frequency;
	HomeTabIndicator 			_canned;
	
	/**
	 * Toolbar item ids; updatePremiumButton changes the item with UpgradeButtonId.
	 */
	final static public Integer			ShareButtonId = 1;
	final static public Integer			UpgradeButtonId = 2;


	@Override
	protected boolean requiresAuth()
	{
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Services services = Services.getInstance();
		// Drops the login listener registered in onCreate, so no login event reaches a destroyed
		// activity.
		services.removeEventListener(EventsConstants.EventLogin);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.tradename));
		
		// Four equal tabs from the screen width minus 6 pixels, using integer division; for 480
		// pixels, (480 - 6) / 4 = 118 pixels each.
		int tabWidth = (Services.getInstance().getDisplayMetrics().widthPixels - 6) / 4;
		
		_status = new HomeTabIndicator(this,  R.layout.home_tab_indicator_left, R.string.tab_status, tabWidth);
		_colleagues = new HomeTabIndicator(this,  R.layout.home_tab_indicator_middle, R.string.tab_colleagues, tabWidth);
		_frequency = new HomeTabIndicator(this,  R.layout.home_tab_indicator_middle, R.string.tab_frequency, tabWidth);
		_canned = new HomeTabIndicator(this,  R.layout.home_tab_indicator_right, R.string.tab_canned, tabWidth);
		
		// The profile manager must be set here because onStart reads it right after onCreate.
		_profile = (ProviderProfileDataManager) Services.getInstance().getDataManager("ProviderProfileDataManager");
		Services services = Services.getInstance();
		services.addEventListener(EventsConstants.EventLogin, _onLogin);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		boolean isSignedIn = _profile.isAuthenticated();
		if (!isSignedIn)
		{
			// The login screen is started from the parent activity, so request 1000's result goes
			// to the parent; onActivityResult here handles only 1003.
			Activity ctx = getParent();
			Intent i = new Intent(ctx, LoginActivity.class);
			ctx.startActivityForResult(i, 1000);
		}
	}

	/**
	 * Left empty so that a child activity calling finish() does not finish this tab host, which
	 * the base Activity would otherwise do.
	 */
	@Override
	public void finishFromChild(Activity child) 
	{
	}

	@Override
	public void onTabChanged(String tabId) 
	{
		super.onTabChanged(tabId);
		
		// Runs on the first visit to each tab.
		if (!_loadedTabs.contains(tabId))
		{
			addToolBarItemLeft(ShareButtonId, getString(R.string.share), _shareClick);
			addToolBarItemRight(UpgradeButtonId, getString(R.string.upgrade), _upgradeClick);
			_loadedTabs.add(tabId);
		}
		// Runs on every tab change, so the button always shows the current premium state.
		updatePremiumButton();
	}

	@Override
	public void loadTabs() {
		super.loadTabs();
		
		TabHost tabs = getTabHost();
		
		// Tab tags are the tab name strings; FrequencyActivity returns the same frequency string
		// from getTag.
		TabHost.TabSpec statusTab =  tabs.newTabSpec(getString(R.string.tab_status));
		Intent statusIntent = new Intent(this, StatusActivity.class);
		statusTab.setContent(statusIntent);
		statusTab.setIndicator(_status);
		tabs.addTab(statusTab);

		TabHost.TabSpec colleaguesTab =  tabs.newTabSpec(getString(R.string.tab_colleagues));
		Intent colleaguesIntent = new Intent(getBaseContext(),ColleaguesActivity.class);
		colleaguesTab.setContent(colleaguesIntent);
		colleaguesTab.setIndicator(_colleagues);
		tabs.addTab(colleaguesTab);

		
		TabHost.TabSpec freqTab =  tabs.newTabSpec(getString(R.string.tab_frequency));
		Intent freqIntent = new Intent(this, FrequencyActivity.class);
		freqTab.setContent(freqIntent);
		freqTab.setIndicator(_frequency);
		tabs.addTab(freqTab);
		
		TabHost.TabSpec cannedTab =  tabs.newTabSpec(getString(R.string.tab_canned));
		Intent cannedIntent = new Intent(this, CannedActivity.class);
		cannedTab.setContent(cannedIntent);
		cannedTab.setIndicator(_canned);
		tabs.addTab(cannedTab);
	}

	public void updatePremiumButton()
	{
		// Premium shows the premium label on a gold background with brown text; otherwise the
		// upgrade label with the highlight color.
		if (_profile.isPremium())
		{
			int color = getResources().getColor(R.color.color_brown);
			updateToolBarItem(UpgradeButtonId, getString(R.string.premium), color, R.drawable.toolbar_btn_background_gold);
		}
		else
		{
			int color = getResources().getColor(R.color.color_text_highlight);
			updateToolBarItem(UpgradeButtonId, getString(R.string.upgrade), color, R.drawable.toolbar_btn_background);
		}
		
	}
	
	/**
	 * Registered in onCreate and removed in onDestroy; refreshes the button once a login changes
	 * the profile.
	 */
	public IEventNotification _onLogin = new IEventNotification()
	{
		@Override
		public void onEvent(Object data) 
		{
			updatePremiumButton();
		}
	};

	
	View.OnClickListener 		_upgradeClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			boolean isPremium = _profile.isPremium();
			// For a premium profile the button does nothing.
			if (!isPremium)
			{
				String blurb = getString(R.string.doc_upgrade_premium_value_blurb);
				DialogUtilities.showConfirmTextDialog(HomeActivity.this, blurb, getString(R.string.doc_upgrade_premium), new DialogUtilities.IDialogConfirmListener()
				{
					@Override
					public void onResult(boolean confirmed) 
					{
						
						if (confirmed)
						{
							Activity ctx = HomeActivity.this;
							Intent billingIntent = new Intent(ctx, BillingRevolutionActivity.class);
							// Sent as a double under the key "price"; the billing activity reads
							// it there.
							double price = 25.0;
							billingIntent.putExtra("price", price);
							// Request 1003 is the only code onActivityResult acts on.
							startActivityForResult(billingIntent, 1003);
						}
						
					}
				});
			}
		}
	};

	
	
	View.OnClickListener 		_shareClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			final String contacts = getResources().getString(R.string.contacts);
			final String facebook = getResources().getString(R.string.facebook);
			final String twitter = getResources().getString(R.string.twitter);
			final String invite = getResources().getString(R.string.invite_client);
			
			final CharSequence[] items;
			// The invite entry exists only for approved premium profiles; the tap handler matches
			// by label, not index, so the shorter array needs no other change.
			items = _profile.isApproved() && _profile.isPremium() ? new CharSequence[] {contacts, facebook, twitter, invite} : new CharSequence[] {contacts, facebook, twitter};

			// Shown on the parent activity with nothing preselected (-1).
			DialogUtilities.showTextListSingleDialog(HomeActivity.this.getParent(), items, -1, getString(R.string.share), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(final DialogInterface dialog, final int which) 
				{
					String msg = getResources().getString(R.string.share_body);
					
					// which indexes the same items array shown, so the label comparison picks the
					// action.
					if (items[which].equals(contacts))
					{
					    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
					    intent.putExtra("sms_body", msg); 
					    startActivity(intent);
					}
					else if (items[which].equals(facebook))
					{
						// This local facebook is the shared Facebook object from Services and
						// hides the facebook label string inside this branch.
						Facebook facebook = Services.getInstance()._facebook;
						// start authorize
						facebook.authorize(HomeActivity.this, new Facebook.DialogListener(){

							@Override
							public void onComplete(Bundle values) 
							{
								try 
								{
									// post on user's wall.
									Services.getInstance()._facebook.request("me");
									Bundle parameters = new Bundle();
									parameters.putString("message", msg);
									// Opens the stream.publish dialog with the share text as the
									// message once authorization completes.
									Services.getInstance()._facebook.dialog(HomeActivity.this, "stream.publish", parameters, new Facebook.DialogListener()
									{

										@Override
										public void onComplete(Bundle values) 
										{
											
										}

										@Override
										public void onFacebookError(FacebookError e) 
										{
											
										}

										@Override
										public void onError(DialogError e) 
										{
											
										}

										@Override
										public void onCancel() 
										{
											
										}
										
									});
									
									// Closes the share list after the publish dialog has opened.
									dialog.dismiss();
								} 
								catch (MalformedURLException e) 
								{
									e.printStackTrace();
								} 
								catch (IOException e) 
								{
									e.printStackTrace();
								}
							}

							@Override
							public void onFacebookError(FacebookError e) {
								
							}

							@Override
							public void onError(DialogError e) {
								
							}

							@Override
							public void onCancel() {
								
							}

						});
					}
					else if (items[which].equals(twitter))
					{
						// show twitter..
						Intent i = new Intent(tryParentContext(), TwitterActivity.class);
						// Started from this activity, with the parent context, where available, as
						// the intent's context.
						startActivity(i);
					}
					else if (items[which].equals(invite))
					{
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

						//Set the MIME type
						emailIntent.setType("plain/text");
						// Starts the send action with only a type set; no recipient or text is
						// added here.
						startActivity(emailIntent);
					}
																					// we are responsible for dismissing the dialog as we are changing the existing list dialog
					dialog.dismiss();
				}});
		}
	};

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only a successful billing result is handled; any other code or a cancel changes nothing.
		if (resultCode == RESULT_OK && requestCode == 1003 )
		{
			Bundle extras = data.getExtras();
			if (extras != null)
			{
				// The billing activity must set the flag under exactly this key; a missing key
				// reads as false, so no upgrade follows.
				boolean result = extras.getBoolean("retult");

				if (result)
				{
					// On completion the manager delivers the PIN as a String; the button is
					// refreshed before the PIN is stored.
					_profile.setDocPremium(true, new TaskCompleteListener()
					{
						@Override
						public void onComplete(Object data) 
						{
							updatePremiumButton();
							String pin = (String)data;
							// now we have to save to the model
							_profile.getProfile().providerNumber = pin;
							
							// this will save the record
							_profile.save();
							
							// The PIN is added to the success text after a blank line.
							String blurb = getString(R.string.doc_upgrade_premium_success_blurb) + "\n\n" + getString(R.string.doc_pin) + ": " + pin;
							
							// An empty cancel label and a null listener make this a plain notice
							// with only OK.
							DialogUtilities.showConfirmTextDialog(HomeActivity.this, blurb, getString(R.string.doc_upgrade_premium), getString(R.string.ok), "", null);
						}
					});
				}
			}
		}
	}

	
	/**
	 * Tab indicator that inflates the given layout, shows the tag string in its tab_text view and
	 * sets its own text color from the selected state.
	 */
	public static class HomeTabIndicator extends RelativeLayout 
	{
		TextView					_tv;
		
		public HomeTabIndicator(Context context, int indicator, int tag, int width)
		{
			super(context);
			// The inflated layout is added as a child, so this view wraps it.
			View tab = LayoutInflater.from(context).inflate(indicator, null);
			_tv = (TextView)tab.findViewById(R.id.tab_text);
		
			_tv.setText(tag);
			addView(tab);
			// Fixed width from HomeActivity's quarter-screen computation, full parent height,
			// centered.
			RelativeLayout.LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
			params.addRule(CENTER_IN_PARENT);
			setLayoutParams(params);
		}
		
		@Override
		public void setSelected(boolean selected)
		{
			// Calling super keeps the view's selected state; the text color change is added on
			// top.
			super.setSelected(selected);
			if (selected)
			{
				_tv.setTextColor(getResources().getColor(R.color.color_text_highlight));
			}
			else
			{
				_tv.setTextColor(getResources().getColor(R.color.color_text_default));
			}
		}
	}
}
