/*
 * Overlay item that carries an opaque id with its point, title and snippet, returned unchanged by
 * getID.
 */
package com.milavia.library.activities;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MapItemsCalloutOverlayItem extends OverlayItem {

	Object _id;
	
	
	public MapItemsCalloutOverlayItem(GeoPoint point, String title, String snippet, Object id)
	{
		super(point, title, snippet);
		
		this._id = id;
	}


	public Object getID() {
		return _id;
	}
}
