/*
 * Keeps a callout view pinned above a map marker as the map moves. Callers register the callout
 * and the marker drawable's height with setCalloutView, and the marker's location with
 * setCalloutReferencePoint. Nothing is repositioned until both the callout and the point are set.
 * On every computeScroll pass, the view's layout params are rebuilt to anchor its bottom center at
 * the reference point, shifted up by that height.
 */
package com.milavia.library.activities;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

public class CustomGoogleMapView extends MapView {
	private final static String TAG = "CustomGoogleMapView";
	private final static boolean debug_log = false;

	View _markerCalloutView;
	int _drawableHeight;
	GeoPoint _referencePoint;

	public CustomGoogleMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGoogleMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGoogleMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	/**
	 * drawableHeight is in pixels and is subtracted from the marker's screen y in computeScroll.
	 */
	public void setCalloutView(View calloutView, int drawableHeight) {
		_markerCalloutView = calloutView;
		_drawableHeight = drawableHeight;
	}

	public void setCalloutReferencePoint(GeoPoint referencePoint) {
		_referencePoint = referencePoint;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (debug_log) {
			Log.d(TAG, "onSizeChanged() called...");
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void computeScroll() {
		if (debug_log) {
			Log.d(TAG, "computeScroll() called...");
		}
		// The map's own scroll computation runs first, so the projection used below reflects the
		// map's current position.
		super.computeScroll();

		if ((_markerCalloutView != null) && (_referencePoint != null)) {
			if (debug_log) {
				Log.d(TAG, "Repositioning callout view...");
			}

			// Anchor the callout above the reference point, offset by the marker drawable's height
			Projection projection = getProjection();
			// The height is subtracted in pixel space and the result is converted back to a
			// GeoPoint, because MapView.LayoutParams positions children by geographic point; for
			// example, a marker at y=300 with a height of 40 anchors the callout at y=260.
			Point pt = projection.toPixels(_referencePoint, null);
			pt.y -= _drawableHeight;
			GeoPoint pixelPoint = projection.fromPixels(pt.x, pt.y);

			MapView.LayoutParams layoutParams = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, pixelPoint, MapView.LayoutParams.BOTTOM_CENTER);
			_markerCalloutView.setLayoutParams(layoutParams);
		}
	}
}
