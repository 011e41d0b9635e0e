// Stand-in for the Google Maps v1 add-on (a renderer): one marker of an ItemizedOverlay.
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint _point;
	private final String _title;

	/**
	 * Drops the snippet, which the add-on keeps.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		_point = point;
		_title = title;
	}

	public GeoPoint getPoint() {
		return _point;
	}

	public String getTitle() {
		return _title;
	}
}
