/*
 * Base activity that builds a shared frame: a header whose title sits between left and right
 * toolbars, a content area that subclasses inflate into, an optional ad banner at the top or
 * bottom, and one reusable progress dialog. onCreate looks up every view, so the title, toolbar
 * and content methods work only after it has run. Subclasses tune the frame by overriding showAd,
 * showAdTop, onSoftKeyboardShown and isValidActivity. While resumed, the activity registers itself
 * with the Services singleton and passes it user interactions and activity results.
 */
package com.milavia.library.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.milavia.library.R;
import com.milavia.library.services.Services;
import com.milavia.library.ui.RelativeLayoutThatDetectsSoftKeyboard;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base Required to have correct header and footer views setup.
 * 
 * 
 */
public abstract class StandardActivity extends Activity implements
		IStandardActivityToolbar, IStandardActivity, AdWhirlLayout.AdWhirlInterface, RelativeLayoutThatDetectsSoftKeyboard.Listener {
	LinearLayout _contentLayout;
	RelativeLayoutThatDetectsSoftKeyboard _mainKeyboardDetect;
	RelativeLayout _headerLayout;
	TextView _title;
	LinearLayout _rightToolbar, _leftToolbar;
	LinearLayout _adLayoutTop, _adLayoutBottom;
	/**
	 * Toolbar items currently shown, keyed by id, so they can later be found and removed from
	 * whichever side holds them.
	 */
	Hashtable<Integer, ToolbarItem> _toolbarItems = new Hashtable<Integer, ToolbarItem>();
	/**
	 * Extra dialogs returned by onCreateDialog for every id other than PROGRESS_DIALOG_IND.
	 */
	Hashtable<Integer, Dialog> _dialogs = new Hashtable<Integer, Dialog>();
	/**
	 * Message that onCreateDialog puts into the progress dialog.
	 */
	String _dialogMessageIND = "";
	public static final String TAG = "StandardActivity";
	/**
	 * True only between onResume and onPause.
	 */
	private boolean _isActive = false;
	public boolean _isAdShowing = false;
	/**
	 * Last keyboard state reported, so onSoftKeyboardShown fires only when the state changes.
	 */
	public boolean _isShowingKeyboard = false;

	protected boolean requiresAuth() {
		return false;
	}

	/**
	 * Default frame: an ad is shown, placed at the bottom.
	 */
	protected boolean showAd() {
		return true;
	}
	protected boolean showAdTop() {
		return false;
	}
	
	public String getTag() {
		return "";
	}
	
	/**
	 * Empty by default; subclasses override it to react to the keyboard opening or closing.
	 */
	public void onSoftKeyboardShown(boolean isShowing) {
		
	}
	
	public boolean isActive() {
		return _isActive;
	}

	/**
	 * Id of the shared progress dialog; all other ids are served from _dialogs.
	 */
	public final static int PROGRESS_DIALOG_IND = 0;

	/**
	 * The message must be set first because onCreateDialog reads it. Activity only creates a
	 * dialog once per id, so the cached one is removed and a new one gets this message.
	 */
	public void showDialog(String message) {
		_dialogMessageIND = message;
		removeDialog(PROGRESS_DIALOG_IND);
		showDialog(PROGRESS_DIALOG_IND);
	}

	/**
	 * Call only after showDialog(String); Activity throws IllegalArgumentException for a dialog id
	 * that was never shown.
	 */
	public void dismissDialog() {
		dismissDialog(PROGRESS_DIALOG_IND);
	}

	/**
	 * Returns this activity as the Context.
	 * 
	 * @return Context
	 */
	public Context getContext() {
		return this;
	}

	public boolean isValidActivity() {
		return true;
	}

	@Override
	public void onUserInteraction() {
		// Forwards every key, touch or trackball interaction to Services.
		Services.getInstance().onUserInteraction();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG_IND:
			// Built as an indeterminate dialog that cannot be cancelled, so the back key leaves it
			// up until dismissDialog is called.
			dialog = ProgressDialog.show(this, "", _dialogMessageIND, true);
			dialog.setCancelable(false);
			break;

		default:
			// Null when no dialog was registered for this id with addDialog.
			dialog = _dialogs.get(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_activity_layout);
		
		_mainKeyboardDetect = (RelativeLayoutThatDetectsSoftKeyboard) findViewById(R.id.base_activity_layout_relative_keyboard);
		_mainKeyboardDetect.setListener(this);
		// On each layout pass, the keyboard state reported by Services is compared with the last
		// one, and the hook runs only when it has changed.
		_mainKeyboardDetect.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				boolean bShowing = Services.getInstance().isKeyboardShown();
				if(_isShowingKeyboard != bShowing) {
					_isShowingKeyboard = bShowing;
					onSoftKeyboardShown(_isShowingKeyboard);
				}
			}
		});
		
		_title = (TextView) findViewById(R.id.header_title);
		_contentLayout = (LinearLayout) findViewById(R.id.base_activity_layout_content);
		_adLayoutTop = (LinearLayout) findViewById(R.id.base_activity_layout_ad_top);
		_adLayoutBottom = (LinearLayout) findViewById(R.id.base_activity_layout_ad_bottom);
		_isAdShowing = showAd();
		if (!showAd()) {
			_adLayoutTop.setVisibility(View.GONE);
			_adLayoutBottom.setVisibility(View.GONE);
		} else {
			// 1000 * 60 * 5 ms = 300000 ms, five minutes.
			AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, Services
					.getInstance().getAdWhirlKey());
			adWhirlLayout.setGravity(android.view.Gravity.CENTER);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			// maximum ad size of 320x52, scaled by display density
			int maxWidth = 320;
			int maxHeight = 52;
			// Example: density 1.5 caps the ad at 480 x 78 px.
			float scale = Services.getInstance().getDisplayMetrics().density;
			adWhirlLayout.setAdWhirlInterface(this);
			adWhirlLayout.setMaxWidth((int) (maxWidth * scale));
			adWhirlLayout.setMaxHeight((int) (maxHeight * scale));
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			_adLayoutTop.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
			_adLayoutBottom.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
			
			// The ad goes into one container, and the other container is hidden.
			if(showAdTop()) {
				_adLayoutTop.addView(adWhirlLayout, adParams);
				_adLayoutBottom.setVisibility(View.GONE);
			} else {
				_adLayoutBottom.addView(adWhirlLayout, adParams);
				_adLayoutTop.setVisibility(View.GONE);
			}

			_adLayoutBottom.invalidate();
			_adLayoutTop.invalidate();
			
		}
		// These views are used by layoutHeader, so title and toolbar calls must wait until
		// onCreate has finished.
		_headerLayout = (RelativeLayout) findViewById(R.id.base_activity_layout_header);
		_leftToolbar = (LinearLayout) findViewById(R.id.standard_tab_toolbar_left);
		_rightToolbar = (LinearLayout) findViewById(R.id.standard_tab_toolbar_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearDialogs();
	}

	public void clearDialogs() {
		_dialogs.clear();
	}

	/**
	 * Register the dialog before showing its id; Activity keeps the first dialog it gets for an
	 * id, so a later replacement appears only after removeDialog(id).
	 */
	public void addDialog(Integer id, Dialog dia) {
		_dialogs.put(id, dia);
	}
	public void adWhirlGeneric() {
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_isActive = true;
		// isValidActivity is true in this class; a subclass returning false is not registered as
		// the current activity.
		if (isValidActivity()) {
			Services.getInstance().setActivity(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		_isActive = false;
	}

	// try to keep title in middle..
	private void layoutHeader() {
		// A spec of 0 means UNSPECIFIED, so each view is measured at its natural size.
		_title.measure(0, 0);
		_headerLayout.measure(0, 0);
		_leftToolbar.measure(0, 0);
		_rightToolbar.measure(0, 0);

		
		int padding = 12;
		// Example: a 480 px header gives center = 240. A 100 px title gives textLeft 190 and textRight
		// 290. A 200 px right toolbar gives rightToolbarLeft = 480 - 12 - 200 = 268, so the title is
		// placed LEFT_OF the right toolbar.
		int center = _headerLayout.getMeasuredWidth() / 2;
		int leftWidth = _leftToolbar.getMeasuredWidth();
		int rightWidth = _rightToolbar.getMeasuredWidth();
		// Position from the last layout pass, 0 before the first one.
		int leftLeft = _leftToolbar.getLeft();
		int leftRight = leftLeft + leftWidth;
		int titleWidth = _title.getMeasuredWidth();
		int textLeft = center - titleWidth / 2;
		int textRight = center + titleWidth / 2;
		// Assumes the right toolbar sits flush right inside a 12 px padding.
		int rightToolbarLeft = center * 2 - padding;
		rightToolbarLeft -= rightWidth;

		int leftId = _leftToolbar.getId();
		int rightId = _rightToolbar.getId();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		boolean layoutCenter = true;

		// center is 0 when the header has no width yet; in that case the title stays centred.
		if (leftRight > textLeft && center != 0) {
			layoutParams.addRule(RelativeLayout.RIGHT_OF, leftId);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.leftMargin = 4;
			layoutCenter = false;
		}
		// An empty right toolbar (rightWidth 0) never pushes the title; when both tests hold, the
		// title is held between the two toolbars.
		if (textRight > rightToolbarLeft && center != 0 && rightWidth != 0) {
			layoutParams.addRule(RelativeLayout.LEFT_OF, rightId);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.rightMargin = 4;
			layoutCenter = false;
		}
		if (layoutCenter)
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		_title.setLayoutParams(layoutParams);

	}

	public String getToolbarTitle() {
		return _title.getText().toString();
	}

	public void setTitle(String title) {
		_title.setText(title);
		layoutHeader();
	}

	/**
	 * Writes to the header text, not the window title, which onCreate removed.
	 */
	@Override
	public void setTitle(int rId) {
		_title.setText(getResources().getString(rId));
		layoutHeader();
	}

	public void showHeader(boolean show) {
		if (show)
			_headerLayout.setVisibility(View.VISIBLE);
		else
			_headerLayout.setVisibility(View.GONE);
	}

	/**
	 * Both containers are hidden first, so at most one is visible afterwards, on the side chosen
	 * by showAdTop().
	 */
	public void showAd(boolean show) {
		_adLayoutTop.setVisibility(View.GONE);
		_adLayoutBottom.setVisibility(View.GONE);
		if(show) {
			if(showAdTop())
				_adLayoutTop.setVisibility(View.VISIBLE);
			else
				_adLayoutBottom.setVisibility(View.VISIBLE);
				
		}
	}

	public void setStandardActivityContent(int resId) {
		// Inflated views are attached to the content area, using the parent activity's context
		// when this activity is embedded in one.
		LayoutInflater.from(tryParentContext()).inflate(resId,
				_contentLayout);
	}

	public void setStandardActivityContent(Context context, int resId) {
		LayoutInflater.from(context).inflate(resId, _contentLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to Services first; then an OK result for request code 1000 also
		// finishes this activity.
		Services.getInstance().notifyResultListener(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1000) {
				this.finish();
			}

		}
	}

	public Hashtable<Integer, ToolbarItem> getToolbars() {
		return _toolbarItems;
	}

	@Override
	public void setToolBars(Hashtable<Integer, ToolbarItem> toolItems) {
		clearToolBars();
		// Hashtable enumeration order is not insertion order, so the views' order within a toolbar
		// is not fixed; entries are stored under item.id, not under their key in toolMap.
		Enumeration<Integer> keys = toolItems.keys();
		while (keys.hasMoreElements()) {
			ToolbarItem item = toolItems.get(keys.nextElement());
			if (item.left)
				_leftToolbar.addView(item.view);
			else
				_rightToolbar.addView(item.view);

			// add to our local toolbars just in case we need to clear it..
			_toolbarItems.put(item.id, item);
		}
		layoutHeader();
	}

	public void clearToolBars() {
		Enumeration<Integer> keys = _toolbarItems.keys();
		while (keys.hasMoreElements()) {
			ToolbarItem item = _toolbarItems.get(keys.nextElement());
			// The view is removed from both sides because either may hold it; removing a view that
			// is not a child does nothing.
			_leftToolbar.removeView(item.view);
			_rightToolbar.removeView(item.view);
		}
		_toolbarItems.clear();
		layoutHeader();
	}

	@Override
	public void removeToolBarItem(Integer toolbarId) {
		// remove the item if it exists
		if (_toolbarItems.containsKey(toolbarId)) {
			ToolbarItem item = _toolbarItems.get(toolbarId);
			item.view.setOnClickListener(null);
			_leftToolbar.removeView(item.view);
			_rightToolbar.removeView(item.view);
			_toolbarItems.remove(toolbarId);
			item.view = null;
			item.img = null;
			item.title = null;
			layoutHeader();
		}
	}

	@Override
	public void addToolBarItemLeft(Integer toolbarId, String title,
			View.OnClickListener onClickListener) {
		// Removing first lets an id move between sides or be replaced without duplicates.
		removeToolBarItem(toolbarId);
		// add
		Context context = tryParentContext();
		View view;

		// Inflated with no root, so the button gets default layout params when it is added to the
		// toolbar.
		view = LayoutInflater.from(context).inflate(R.layout.toolbar_btn, null);
		
		ToolbarItem item = new ToolbarItem();
		item.id = toolbarId;
		item.left = true;
		item.title = (TextView) view
				.findViewById(R.id.toolbar_layout_text);
		item.title.setVisibility(View.VISIBLE);
		item.title.setText(title);
		item.view = view;
		view.setOnClickListener(onClickListener);

		_leftToolbar.addView(view);
		_toolbarItems.put(toolbarId, item);
		layoutHeader();
	}
	
	public void addToolBarItemLeft(Drawable d, Integer toolbarId, String title,
			View.OnClickListener onClickListener) {
		removeToolBarItem(toolbarId);
		// add
		Context context = tryParentContext();
		LinearLayout view;

		// The layout's root must be a LinearLayout or this cast throws; the padding below is in
		// raw pixels, not scaled.
		view = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.toolbar_btn, null);
		view.setBackgroundDrawable(d);
		view.setPadding(12, 6, 6, 6);
		ToolbarItem item = new ToolbarItem();
		item.id = toolbarId;
		item.left = true;
		item.title = (TextView) view
				.findViewById(R.id.toolbar_layout_text);
		item.title.setVisibility(View.VISIBLE);
		item.title.setText(title);
		item.view = view;
		view.setOnClickListener(onClickListener);

		_leftToolbar.addView(view);
		_toolbarItems.put(toolbarId, item);
		layoutHeader();
	}	
	
	@Override
	public void addToolBarItemRight(Integer toolbarId, String title,
			View.OnClickListener onClickListener) {
		removeToolBarItem(toolbarId);
		// add
		Context context = tryParentContext();
		View view;

		view = LayoutInflater.from(context).inflate(R.layout.toolbar_btn, null);
		ToolbarItem item = new ToolbarItem();
		item.id = toolbarId;
		item.left = false;
		item.title = (TextView) view
				.findViewById(R.id.toolbar_layout_text);
		item.title.setVisibility(View.VISIBLE);
		item.title.setText(title);

		item.view = view;
		view.setOnClickListener(onClickListener);

		_rightToolbar.addView(view);
		_toolbarItems.put(toolbarId, item);
		layoutHeader();
	}

	public void updateToolBarItemText(Integer toolbarId, String title) {
		if (_toolbarItems.containsKey(toolbarId)) {
			ToolbarItem item = _toolbarItems.get(toolbarId);
			if (item.title != null) {
				item.title.setText(title);
			}
		}
		// Relayout happens even when the id is unknown.
		layoutHeader();
	}

	
	
	public void updateToolBarItem(Integer id, String text, int textColor, int imageResource) {
		if (_toolbarItems.containsKey(id)) {
			ToolbarItem item = _toolbarItems.get(id);
			if (item.title != null) {
				item.title.setText(text);
				item.title.setTextColor(textColor);
				
				// The background is replaced only for items that have a title view.
				item.view.setBackgroundResource(imageResource);
			}
		}
		layoutHeader();
	}		

	protected Context tryParentContext() {
		// getParent() is non-null only when this activity is embedded in another, for example as a
		// tab.
		Context from = getParent();
		if (from == null)
			from = this;
		return from;
	}

}
