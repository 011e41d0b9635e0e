/*
 * Contract for a tab child that stores and retrieves its id-to-ToolbarItem table, registers itself
 * as a child and exposes a tag.
 */
package com.milavia.library.activities;

import java.util.Hashtable;

public interface IStandardTabChildActivity {
	
	void storeToolbars(Hashtable<Integer,ToolbarItem> _toolbars);
	Hashtable<Integer,ToolbarItem> retrieveToolbars();
	void registerChild();
	
	public String getTag();
}
