// Stand-in for the Google Maps v1 add-on (a renderer): a layer drawn over the map that may take touches.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	boolean tap(int x, int y, MapView mapView) {
		return false;
	}
}
