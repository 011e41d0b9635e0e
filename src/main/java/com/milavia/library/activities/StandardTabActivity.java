/*
 * Provides a tab host base whose custom header shows a title between a left and a right toolbar,
 * with buttons kept by integer id in one shared table. Each add, remove, update or replacement of
 * buttons ends in layoutHeader, which centres the title or pins it beside a toolbar it would
 * overlap. When the tab changes, a copy of the current buttons is handed to the previous child
 * activity and the new child's stored set is installed, so each tab keeps its own toolbar.
 * onCreate must run before any title or toolbar call, since it looks up the header views, and
 * loadTabs runs once, at the first onStart.
 */
package com.milavia.library.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.milavia.library.R;
import com.milavia.library.services.Services;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class StandardTabActivity extends TabActivity implements TabHost.OnTabChangeListener,IStandardActivityToolbar, IStandardActivity 
{
	/**
	 * Dialog id shared by showDialog(String), dismissDialog() and onCreateDialog.
	 */
	public static final int PROGRESS_DIALOG_IND = 0;
	TextView _title;
	/* ==========================================
	 * set up the toolbars to be core content
	 ============================================ */
	RelativeLayout _headerLayout;
	boolean _tabsLoaded = false;
	/**
	 * Message that onCreateDialog reads when it builds the progress dialog; showDialog(String)
	 * sets it.
	 */
	String _dialogMessageIND="";
	/**
	 * Live set of buttons shown in both toolbars, keyed by each item's id; clearToolBars empties
	 * it.
	 */
	Hashtable<Integer,ToolbarItem> _toolbarItems = new Hashtable<Integer,ToolbarItem>();
	/**
	 * Child activities keyed by tag; onTabChanged looks children up by tab id, so a tag must equal
	 * its tab's id.
	 */
	protected Hashtable<String,IStandardTabChildActivity> _children = new Hashtable<String,IStandardTabChildActivity>();

	/**
	 * The tab child whose buttons are shown; it is null until the first tab change, which only
	 * records it.
	 */
	WeakReference<IStandardTabChildActivity> _currChild = null;
	LinearLayout _leftToolbar;
	LinearLayout _rightToolbar;
	/* =========================================
	 * provide standard functionality for subclasses
	 ============================================ */
	
	@Override
	public void showDialog (String message)
	{
		// The message must be stored before showDialog(int), because onCreateDialog reads it from
		// this field. Activity creates a dialog once per id, so the cached one is removed first.
		_dialogMessageIND=message;
		removeDialog(PROGRESS_DIALOG_IND);
		showDialog(PROGRESS_DIALOG_IND);
	}
	@Override
	public void dismissDialog()
	{
		dismissDialog(PROGRESS_DIALOG_IND);
	}
	@Override
	protected Dialog onCreateDialog(int id) 
	{
	    Dialog dialog;
	    switch(id) 
	    {
	    case PROGRESS_DIALOG_IND:
	        // The dialog is indeterminate and cannot be cancelled by the user, so it stays until
	        // dismissDialog() is called.
	        dialog = ProgressDialog.show(this, "", _dialogMessageIND,true);
	        dialog.setCancelable(false);
	        break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		
		// Hides the system title bar; Android requires window features to be requested before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.standard_tab_layout);
       
        // Every title and toolbar method uses these views, so those methods depend on onCreate
        // having run.
        _title = (TextView)findViewById(R.id.header_title);
        _headerLayout = (RelativeLayout)this.findViewById(R.id.standard_tab_header_layout);
        this._leftToolbar = (LinearLayout)findViewById(R.id.standard_tab_toolbar_left);
        this._rightToolbar = (LinearLayout)findViewById(R.id.standard_tab_toolbar_right);
	}
	protected boolean requiresAuth()
	{
		return false;
	}
	@Override
	public Context getContext()
	{
		return this;
	}
	@Override
	public boolean isValidActivity()
	{
		return true;
	}
	@Override
	public String getTag()
	{
		return "";
	}

	@Override
	public void onUserInteraction()
	{
		// Forwards each touch or key interaction to the shared Services instance.
		Services.getInstance().onUserInteraction();	
	}
	@Override
	public void onStart()
	{
		super.onStart();
		// The flag limits loadTabs to the first start; later restarts keep the tabs already built.
		if(!_tabsLoaded)
		{
			this.loadTabs();
			_tabsLoaded = true;
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Only an activity that reports itself valid is handed to Services when it resumes.
		if(isValidActivity())
			Services.getInstance().setActivity(this);
	}
	public void setTitle(String title)
	{
		_title.setText(title);
		// A new title changes the title width, so its position is recomputed.
		layoutHeader();
	}
	public void showHeader(boolean show)
	{
		if(show)
			_headerLayout.setVisibility(View.VISIBLE);
		else
			_headerLayout.setVisibility(View.GONE);
	}
	/**
	 * Subclasses that build tabs here must still set this listener, by calling super, or tab
	 * changes will not swap toolbars.
	 */
	public void loadTabs()
	{
		TabHost tabs = getTabHost();
		tabs.setOnTabChangedListener(this);
	}
	/**
	 * Left empty so that a child activity calling finish() does not finish this host, which the
	 * default Activity behaviour would do.
	 */
	@Override
	public void finishFromChild(Activity child) 
	{
	}
	@Override
	public void  onTabChanged (String tabId)
	{
		IStandardTabChildActivity child = _children.get(tabId);
		// On the first change no toolbars are swapped. After that, a shallow clone is stored
		// because setToolBars clears _toolbarItems, and a table passed by reference would be
		// emptied.
		if(_currChild!=null)
		{
			_currChild.get().storeToolbars((Hashtable<Integer, ToolbarItem>)_toolbarItems.clone());
			setToolBars(child.retrieveToolbars());
		}
		// A weak reference does not keep the child activity reachable.
		_currChild= new WeakReference<IStandardTabChildActivity>(child);
		layoutHeader();
		
	}
	/* ==========================================
	 * allow the embedded child activity to add it's toolbars into the main parent
	 ============================================ */
	@Override
	public Hashtable<Integer,ToolbarItem> getToolbars()
	{
		return _toolbarItems;
	}
	@Override
	public void setToolBars(Hashtable<Integer,ToolbarItem> items)
	{	
		// Existing buttons are removed first, so the result holds only the given items; a null
		// table just clears the toolbars.
		clearToolBars();
		if(items!=null)
		{
			Enumeration<Integer> enumer = items.keys();
			while(enumer.hasMoreElements())
			{
				ToolbarItem item  = items.get(enumer.nextElement());
				// Each item goes to the side its left flag names and is recorded under its own id,
				// not under the key it had in items.
				if(item.left)
					_leftToolbar.addView(item.view);
				else	
					_rightToolbar.addView(item.view);
				
				_toolbarItems.put(item.id,item );				
			}
		}
		layoutHeader();
		
	}
	@Override
	public void clearToolBars()
	{
		Enumeration<Integer> enumer = _toolbarItems.keys();

		while(enumer.hasMoreElements())
		{
			ToolbarItem item  = _toolbarItems.get(enumer.nextElement());
			// The view is removed from both bars, so the left flag need not be checked.
			_leftToolbar.removeView(item.view);
			_rightToolbar.removeView(item.view);			
		}			
		_toolbarItems.clear();
		layoutHeader();
	}
	private void layoutHeader()
	{
		// measure(0, 0) is an unspecified spec, so each view reports its natural width. Example:
		// header 480 and title 100 give headerMiddle 240, titleLeft 190, titleRight 290. A left
		// toolbar at 0 with width 200 ends at 200, past 190, so the title is placed right of it.
		_title.measure(0, 0);
		_headerLayout.measure(0, 0);
		_leftToolbar.measure(0, 0);
		_rightToolbar.measure(0, 0);
		
		int headerMiddle = _headerLayout.getMeasuredWidth()/2;	
		int leftToolbarSize = _leftToolbar.getMeasuredWidth();
		int rightToolbarSize = _rightToolbar.getMeasuredWidth();
		// getLeft comes from the last layout pass, not from measure, so it is 0 before the header
		// is first laid out.
		int leftToolbarLeft = _leftToolbar.getLeft();
		int padding = 12;
		int titleSize = _title.getMeasuredWidth();

		int titleLeft = headerMiddle - titleSize/2;
		int leftToolbarRight = leftToolbarLeft + leftToolbarSize;
		int titleRight = headerMiddle + titleSize/2;
		// The right toolbar's left edge is the header width minus 12 padding and its own width:
		// 480 and 100 give 368.
		int rightToolbarLeft = headerMiddle*2-padding-rightToolbarSize;
		
		int leftId = _leftToolbar.getId();
		int rightId = _rightToolbar.getId();
				
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		boolean layoutCenter = true;
		
		// A zero header width means no size is known, so the title stays centred. Both rules can
		// apply, which places the title between the two toolbars.
		if(leftToolbarRight>titleLeft && headerMiddle!=0)
		{
			layout.addRule(RelativeLayout.RIGHT_OF, leftId);
			layout.addRule(RelativeLayout.CENTER_VERTICAL);
			layout.leftMargin=4;
			layoutCenter=false;
		}
		// An empty right toolbar never pushes the title to the left.
		if(titleRight>rightToolbarLeft && headerMiddle!=0 && rightToolbarSize!=0)
		{
			layout.addRule(RelativeLayout.LEFT_OF, rightId);
			layout.addRule(RelativeLayout.CENTER_VERTICAL);
			layout.rightMargin=4;
			layoutCenter=false;
		}

		if(layoutCenter)
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		_title.setLayoutParams(layout);
	}
	/* ==========================================
	 * standard tool bar interface implementation
	 ============================================ */
	@Override
	public void removeToolBarItem(Integer id)
	{
		// Unknown ids are ignored. The listener is cleared and the fields are nulled, so the item
		// no longer reaches the removed view or its text.
		if(_toolbarItems.containsKey(id))
		{
			ToolbarItem item = _toolbarItems.get(id);
			item.view.setOnClickListener(null);
			_leftToolbar.removeView(item.view);
			_rightToolbar.removeView(item.view);		
			_toolbarItems.remove(id);
			item.view = null;
			item.img = null;
			item.title=null;
			layoutHeader();
		}
			
	}
	@Override
	public void addToolBarItemLeft(Integer id,String title,View.OnClickListener listener)
	{
		// Removes any button with the same id first, so ids stay unique and the old view leaves
		// its toolbar.
		this.removeToolBarItem(id);
		Context tryParent = this.tryParentContext();
		// Inflates with tryParentContext, which subclasses may override to supply another context.
		LayoutInflater liView = LayoutInflater.from(tryParent);
		View view = liView.inflate(R.layout.toolbar_btn, null);
		ToolbarItem button = new ToolbarItem();
		button.id = id;
		button.left = true;
		button.title = (TextView)view.findViewById(R.id.toolbar_layout_text);
		button.title.setVisibility(View.VISIBLE);
		button.title.setText(title);
		
		button.view = view;
		view.setOnClickListener(listener);
		_leftToolbar.addView(view);
		_toolbarItems.put(id,button);	
		layoutHeader();
	}
	@Override
	public void addToolBarItemLeft(Drawable background,Integer id,String title,View.OnClickListener listener)
	{
		this.removeToolBarItem(id);
		Context tryParent = this.tryParentContext();
		LayoutInflater liView = LayoutInflater.from(tryParent);
		View view = liView.inflate(R.layout.toolbar_btn, null);
		// In this variant the drawable replaces the layout's background, with padding of 12 on the
		// left and 6 on the other sides.
		view.setBackgroundDrawable(background);
		view.setPadding(12,6,6,6);
		ToolbarItem button = new ToolbarItem();
		button.id = id;
		button.left = true;
		button.title = (TextView)view.findViewById(R.id.toolbar_layout_text);
		button.title.setVisibility(View.VISIBLE);
		button.title.setText(title);		
		button.view = view;
		view.setOnClickListener(listener);
		_leftToolbar.addView(view);
		_toolbarItems.put(id,button);	
		layoutHeader();
	}
	@Override
	public void addToolBarItemRight(Integer id,String title,View.OnClickListener listener)
	{
		this.removeToolBarItem(id);
		Context tryParent = this.tryParentContext();
		LayoutInflater liView = LayoutInflater.from(tryParent);
		View view = liView.inflate(R.layout.toolbar_btn, null);

		ToolbarItem button = new ToolbarItem();
		button.id = id;
		button.left = false;
		button.title = (TextView)view.findViewById(R.id.toolbar_layout_text);
		button.title.setVisibility(View.VISIBLE);
		button.title.setText(title);
		
		button.view = view;
		view.setOnClickListener(listener);
		_rightToolbar.addView(view);
		_toolbarItems.put(id,button);	
		layoutHeader();
	}
	public void registerChild(String tag,IStandardTabChildActivity child)
	{
		// A repeated tag replaces the earlier child.
		_children.put(tag,child);
	}
	public void unregisterChild(String tag)
	{
		_children.remove(tag);

	}
	@Override
	public void updateToolBarItemText(Integer id,String title)
	{
		if(_toolbarItems.containsKey(id))
		{
			ToolbarItem button = _toolbarItems.get(id);
			if(button.title!=null)
				button.title.setText(title);
		}
		// Layout is recomputed even when the id is unknown.
		layoutHeader();
	}
	public void updateToolBarItem(Integer id,String title,int textColor,int background)
	{
		if(_toolbarItems.containsKey(id))
		{
			ToolbarItem button = _toolbarItems.get(id);
			if(button.title!=null)
			{
				button.title.setText(title);
				button.title.setTextColor(textColor);
				// background is a drawable resource id, and it is applied only when the item has a
				// title view.
				button.view.setBackgroundResource(background);
			}
		}
		layoutHeader();
	}
	protected Context tryParentContext() 
	{
		return StandardTabActivity.this;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// An OK result for request 1000 also finishes this activity; other results are ignored.
		if (resultCode == RESULT_OK && requestCode == 1000)
			this.finish();
		
		
	}
}
