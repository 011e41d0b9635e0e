/*
 * Contract between a search view and its list: the typed text goes into setFilter, and the
 * filtered rows come out of getListAdapter.
 */
package com.milavia.library.adapters;

import android.widget.ListAdapter;

/**
 * The list behind a StandardSearchView, filtered by the text typed into the search field.
 */
public interface IStandardSearchAdapter {
	void setFilter(String text);
	ListAdapter getListAdapter();
	void loadItems();
	void notifyDataSetChanged();
}
