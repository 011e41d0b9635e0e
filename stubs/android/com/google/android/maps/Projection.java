// Stand-in for the Google Maps v1 add-on (a renderer): conversion between map points and view pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
