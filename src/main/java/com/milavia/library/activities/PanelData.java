/*
 * Holds one panel's id, title, toolbar and toolbar items keyed by integer id.
 */
package com.milavia.library.activities;

import java.util.Hashtable;

class PanelData {
	public Integer Id;
	public String title;
	public IStandardActivityToolbar toolbar;
	public Hashtable<Integer, ToolbarItem> _toolbarItems = new Hashtable<Integer, ToolbarItem>();
}
