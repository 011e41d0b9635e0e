// Stand-in for the Google Maps v1 add-on (a renderer): the user's position from the platform LocationManager, drawn as a dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;

public class MyLocationOverlay extends Overlay {
	private final LocationManager _locationManager;
	private final MapView _mapView;
	private GeoPoint _myLocation;
	private final ArrayList<Runnable> _firstFixRunnables = new ArrayList<Runnable>();

	private final LocationListener _listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			_myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			for (Runnable runnable : _firstFixRunnables) {
				runnable.run();
			}
			_firstFixRunnables.clear();
			_mapView.invalidate();
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		_mapView = mapView;
	}

	/**
	 * Always returns true. The add-on returns false when no location provider could be enabled.
	 */
	public boolean enableMyLocation() {
		_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _listener);
		_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, _listener);
		return true;
	}

	public void disableMyLocation() {
		_locationManager.removeUpdates(_listener);
	}

	/**
	 * Never turns on a compass, unlike the add-on, which does so where the device has one.
	 */
	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public GeoPoint getMyLocation() {
		return _myLocation;
	}

	public boolean runOnFirstFix(Runnable runnable) {
		if (_myLocation != null) {
			runnable.run();
			return true;
		}
		_firstFixRunnables.add(runnable);
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (_myLocation != null) {
			Point point = mapView.getProjection().toPixels(_myLocation, null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(point.x, point.y, 8, paint);
		}
	}
}
