/*
 * Draws map markers for a list of items, writes each item's title as text beside its marker, and
 * reports taps to a listener. Callers add items with addOverlay and then call doPopulate, because
 * ItemizedOverlay learns about items only through populate(), which reads size() and
 * createItem(i). onTouchEvent stores the map position of the latest touch release, and onTap hands
 * that point and the tapped item's _id to the IMapCalloutSelected listener.
 */
package com.milavia.library.activities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.milavia.library.services.Services;

import java.util.ArrayList;

public class MapItemsCalloutOverlays extends ItemizedOverlay<MapItemsCalloutOverlayItem> {
	private ArrayList<MapItemsCalloutOverlayItem> mOverlays = new ArrayList<MapItemsCalloutOverlayItem>();
	private Drawable marker = null;
	/**
	 * Display density, used to turn the fixed text size and offsets into pixels.
	 */
	private float _scale;
	private IMapCalloutSelected _calloutListener;
	private GeoPoint _currPt;
	private static final String TAG = "MapItemsCalloutOverlays";

	public interface IMapCalloutSelected {
		public void onMapCalloutSelected(Object object, GeoPoint pt);
	}
	
	public MapItemsCalloutOverlays(Drawable defaultMarker, Context context) {
		super(defaultMarker);
		marker = defaultMarker;
		_scale = Services.getInstance().getDisplayMetrics().density;		
	}
	public void setItemSelectedListener(IMapCalloutSelected listener) {
		_calloutListener = listener;
	}
	
	/**
	 * populate() runs after clearing so the base overlay drops its cached items too.
	 */
	public void clearOverlays() {
		mOverlays.clear();
		populate();
	}
	
	public void addOverlay(MapItemsCalloutOverlayItem item){
		mOverlays.add(item);
	}
	
	public void doPopulate() {
		populate();
	}
		
	@Override
	protected MapItemsCalloutOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public void draw(android.graphics.Canvas canvas,
			com.google.android.maps.MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		
		Paint paint = new Paint();
		Typeface tf = Typeface.create("Calibri", Typeface.NORMAL);
		paint.setTypeface(tf);
		paint.setAntiAlias(true);
		paint.setColor(android.graphics.Color.BLACK);
		paint.setTextSize(16*_scale);
		
		int height = marker.getIntrinsicHeight();
		int width = marker.getIntrinsicWidth();
		
		// Example: a 40 px wide, 60 px tall marker at density 1.5 gives iAdj = 20 - 87 = -67 and
		// jAdj = 60 - 30 = 30, so the text starts 67 px right of the point with its baseline 30 px
		// above it.
		int iAdj = width / 2 - (int)(58*_scale);
		int jAdj = height - (int)(20*_scale);
		
		for(MapItemsCalloutOverlayItem item : mOverlays) {
			GeoPoint geoPoint = item.getPoint();
			Point point = mapView.getProjection().toPixels(geoPoint, null);
			canvas.drawText(item.getTitle(), point.x - iAdj, point.y - jAdj, paint);
		}
		
		// Anchors the shared marker's bottom centre on each item's point for later drawing.
		boundCenterBottom(marker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		if(e.getAction() == MotionEvent.ACTION_UP) {
			_currPt = mapView.getProjection().fromPixels((int)e.getX(), (int)e.getY());
		}
		// Returning false leaves the event unconsumed, so tap handling still reaches onTap.
		return false;
	}

	@Override
	protected boolean onTap(int i) {
		MapItemsCalloutOverlayItem item = mOverlays.get(i);
		if(_calloutListener != null)
			_calloutListener.onMapCalloutSelected(item._id, _currPt);
		
		return true;
	}

	
}
