/*
 * Forwards platform location callbacks to one LocationUpdateReceiver, passing each fix through
 * unchanged and ignoring provider disabling and status changes.
 */
package com.milavia.library.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class GpsLocationListener implements LocationListener, LocationUpdateCallbackProvider {

	private static final String TAG = "GpsLocationListener";
	private LocationUpdateReceiver _callback = null;
	
	@Override
	public void onLocationChanged(Location location) {
		_callback.locationUpdated(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// A provider becoming enabled reaches the receiver as a null location, so locationUpdated
		// must accept null.
		_callback.locationUpdated(null);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {		
	}

	@Override
	public void setLocationUpdateCallback(LocationUpdateReceiver callback) {
		_callback = callback;		
	}
}
