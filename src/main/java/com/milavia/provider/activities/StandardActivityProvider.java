/*
 * Base for activities hosted inside a StandardTabActivity. After the base setup in onCreate it
 * registers with the parent under getTag(), and in onDestroy it unregisters under the same tag. It
 * keeps whatever toolbar table the parent stores until the parent retrieves it. getParent() must
 * be a StandardTabActivity, or the casts throw.
 */
package com.milavia.provider.activities;

import android.os.Bundle;

import com.milavia.library.activities.IStandardTabChildActivity;
import com.milavia.library.activities.StandardActivity;
import com.milavia.library.activities.StandardTabActivity;
import com.milavia.library.activities.ToolbarItem;

import java.util.Hashtable;

/**
 * A Home sub-tab: registers with its StandardTabActivity parent under getTag() and keeps its
 * toolbar items while another tab is shown.
 */
public abstract class StandardActivityProvider extends StandardActivity implements IStandardTabChildActivity
{
	/**
	 * Null until the parent first stores toolbars; retrieveToolbars returns null until then.
	 */
	Hashtable<Integer,ToolbarItem> _storedToolbars = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		registerChild();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		((StandardTabActivity)getParent()).unregisterChild(getTag());
	}

	@Override
	public void storeToolbars(Hashtable<Integer,ToolbarItem> toolbars)
	{
		_storedToolbars = toolbars;
	}

	@Override
	public Hashtable<Integer,ToolbarItem> retrieveToolbars()
	{
		return _storedToolbars;
	}

	@Override
	public void registerChild()
	{
		((StandardTabActivity)getParent()).registerChild(getTag(), this);
	}
}
