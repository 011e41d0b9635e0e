// Stand-in for the Google Maps v1 add-on (a renderer): moves and zooms a MapView (without animation).
package com.google.android.maps;

public class MapController {
	private final MapView _mapView;

	MapController(MapView mapView) {
		_mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		_mapView._center = point;
		_mapView.requestLayout();
		_mapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		_mapView._zoom = Math.max(1, Math.min(21, zoomLevel));
		_mapView.requestLayout();
		_mapView.invalidate();
		return _mapView._zoom;
	}
}
