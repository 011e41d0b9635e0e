/*
 * Map overlay item that carries an opaque id alongside its point, title and snippet;
 * GoogleMapViewActivity passes a pharmacy's Integer index as that id.
 */
package com.milavia.library.activities;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MapItemOverlayItem extends OverlayItem{

	Object _id;
	
	
	public MapItemOverlayItem(GeoPoint point, String title, String snippet, Object id)
	{
		super(point, title, snippet);
		
		this._id = id;
	}


	public Object getID() 
	{
		return _id;
	}
	

	
}
