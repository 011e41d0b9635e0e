/*
 * Contract for left and right toolbars whose items are keyed by Integer id, with operations to add
 * an item, optionally with a drawable on the left, update its text, remove it or clear everything.
 * The full id-to-ToolbarItem table can be read and replaced as a whole.
 */
package com.milavia.library.activities;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Hashtable;

public interface IStandardActivityToolbar {
	
	void addToolBarItemLeft(Integer id, String title,  View.OnClickListener onClick);
	void addToolBarItemRight(Integer id, String title,  View.OnClickListener onClick);
	void updateToolBarItemText(Integer id, String title);
	void clearToolBars();
	void addToolBarItemLeft(Drawable drawable, Integer id, String title, View.OnClickListener onClick);
	String getTag();
	void removeToolBarItem(Integer nativeContent);
	Hashtable<Integer,ToolbarItem> getToolbars();
	void setToolBars(Hashtable<Integer,ToolbarItem> _toolbars);
}
