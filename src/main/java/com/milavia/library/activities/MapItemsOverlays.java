/*
 * Draws map markers for a list of items and tells a listener which one was tapped, without any
 * text labels. Items are added with addOverlay and become visible only after doPopulate, since
 * populate() is how ItemizedOverlay reads size() and createItem(i). onTouchEvent keeps the map
 * position of the latest touch release, and onTap passes that point with the tapped item's ID to
 * the IMapMarkerSelected listener.
 */
package com.milavia.library.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

public class MapItemsOverlays extends ItemizedOverlay<MapItemOverlayItem> {
	private static final String TAG = "MapItemsOverlays";
	private Context mContext;
	private ArrayList<MapItemOverlayItem> mOverlays = new ArrayList<MapItemOverlayItem>();
	private Drawable marker = null;
	private IMapMarkerSelected _selectListener;
	/**
	 * Map position of the latest touch release, or null until one has occurred.
	 */
	private GeoPoint _currPt;
	private static final boolean debug_log = false;

	public interface IMapMarkerSelected {
		public void onMapMarkerSelected(Object object, GeoPoint pt);
	}

	public MapItemsOverlays(Drawable defaultMarker, Context context) {
		super(defaultMarker);
		mContext = context;
		marker = defaultMarker;
	}

	/**
	 * Set listener for notification when a marker is tapped.
	 * 
	 * @param listener
	 *            Listener
	 */
	public void setItemSelectedListener(IMapMarkerSelected listener) {
		_selectListener = listener;
	}

	public void clearOverlays() {
		mOverlays.clear();
		// Repopulating after the clear makes the base overlay drop its cached items.
		populate();
	}

	public void addOverlay(MapItemOverlayItem item) {
		mOverlays.add(item);
	}

	public void doPopulate() {
		populate();
	}

	@Override
	protected MapItemOverlayItem createItem(int i) {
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

		boundCenterBottom(marker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		if (e.getAction() == MotionEvent.ACTION_UP) {
			_currPt = mapView.getProjection().fromPixels((int) e.getX(),
					(int) e.getY());
		}
		// The event is not consumed, so tap detection can still call onTap.
		return false;
	}

	@Override
	protected boolean onTap(int i) {
		MapItemOverlayItem item = mOverlays.get(i);
		if (_selectListener != null) {
			_selectListener.onMapMarkerSelected(item.getID(), _currPt);
		}
		return true;
	}
}
