/*
 * Starts the provider app. It sets up the Services singleton with display metrics and itself as
 * the keyboard-state source, then registers two data managers under string keys. It then builds
 * four tabs with custom indicators. The Activity tab's indicator carries a badge whose count comes
 * from a Services event. Other events hide or show the whole tab bar or close the app, and closing
 * always goes through closeApp.
 */
package com.milavia.provider.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.milavia.library.activities.IsKeyboardShownProvider;
import com.milavia.library.services.EventsConstants;
import com.milavia.library.services.IEventNotification;
import com.milavia.library.services.Services;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderChatDataManager;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

/**
 * The launcher: opens Services, registers the provider data managers and hosts the Home,
 * Activity, History and Profile tabs.
 */
public class MainActivity extends TabActivity implements IsKeyboardShownProvider
{
	View _tabBar;
	View _badgeLayout;
	TextView _badgeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Tab activities are created by addTab. The managers are registered before that because
		// activities such as StatusActivity fetch them by key in onCreate.
		Services services = Services.getInstance(this);
		services.setDisplayMetrics(getResources().getDisplayMetrics());
		services.setIsKeyboardShownProvider(this);
		services.registerDataManager("ProviderProfileDataManager", new ProviderProfileDataManager(this, services.getApi()));
		services.registerDataManager("ProviderChatDataManager", new ProviderChatDataManager(this, services.getApi()));

		// Android accepts window features only before setContentView; a later call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_layout);
		_tabBar = findViewById(R.id.tab_relative_layout);

		addTab(R.string.home, R.drawable.tab_indicator_home, HomeActivity.class);
		// The Activity tab's indicator is kept so its badge views can be found below.
		View ask = addTab(R.string.activity, R.drawable.tab_indicator_ask, AskActivity.class);
		addTab(R.string.history, R.drawable.tab_indicator_history, HistoryActivity.class);
		addTab(R.string.profile, R.drawable.tab_indicator_profile, ProfileActivity.class);

		_badgeLayout = ask.findViewById(R.id.tab_badge_layout);
		_badgeCount = (TextView)ask.findViewById(R.id.tab_badge_count);

		services.addEventListener(EventsConstants.EventsActivityBadgeUpdate, _onBadgeUpdate);
		services.addEventListener(EventsConstants.EventHideMainTab, _onHideTabs);
		services.addEventListener(EventsConstants.EventShowMainTab, _onShowTabs);
		services.addEventListener(EventsConstants.EventCloseApp, _onCloseApp);
	}

	private View addTab(int label, int icon, Class<?> activity)
	{
		// Inflated with no parent; the TabHost attaches the indicator when the tab is added.
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator_layout, null);
		((TextView)indicator.findViewById(R.id.tab_text)).setText(label);
		((ImageView)indicator.findViewById(R.id.tab_image)).setImageResource(icon);

		TabHost tabs = getTabHost();
		// The tag is the localized label, so it differs between languages.
		TabHost.TabSpec spec = tabs.newTabSpec(getString(label));
		spec.setIndicator(indicator);
		spec.setContent(new Intent(this, activity));
		tabs.addTab(spec);
		return indicator;
	}

	@Override
	public boolean isKeyBoardShown()
	{
		// The visible frame shrinks by the keyboard's height while it is up.
		View root = getWindow().getDecorView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		// For example, with density 1.5 the threshold is 150 px. A root of 1280 px with an 800 px
		// visible frame leaves 480, so the keyboard counts as shown.
		return root.getHeight() - visible.height() > 100 * getResources().getDisplayMetrics().density;
	}

	private void closeApp()
	{
		// Services is closed before the activity finishes.
		Services.getInstance().close();
		finish();
	}

	/**
	 * Request 1000 is the login screen that HomeActivity starts: Back there closes the app, a login
	 * stays on the tabs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1000 && resultCode == RESULT_CANCELED)
			closeApp();
	}

	IEventNotification _onBadgeUpdate = new IEventNotification()
	{
		@Override
		public void onEvent(Object data)
		{
			// The event data must be an Integer, or this cast throws.
			int total = (Integer)data;
			_badgeCount.setText(String.valueOf(total));
			// A count of 0 or less hides the badge, and GONE also frees the badge's space in the
			// indicator.
			_badgeLayout.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
		}
	};

	IEventNotification _onHideTabs = new IEventNotification()
	{
		@Override
		public void onEvent(Object data)
		{
			// GONE rather than INVISIBLE, so the bar gives up its space in the layout.
			_tabBar.setVisibility(View.GONE);
		}
	};

	IEventNotification _onShowTabs = new IEventNotification()
	{
		@Override
		public void onEvent(Object data)
		{
			_tabBar.setVisibility(View.VISIBLE);
		}
	};

	IEventNotification _onCloseApp = new IEventNotification()
	{
		@Override
		public void onEvent(Object data)
		{
			closeApp();
		}
	};
}
