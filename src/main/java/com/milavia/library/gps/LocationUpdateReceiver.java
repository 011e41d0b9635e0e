/*
 * Receives location updates; GpsLocationListener passes null when a provider becomes enabled.
 */
package com.milavia.library.gps;

import android.location.Location;

public interface LocationUpdateReceiver {
	public void locationUpdated(Location location);
}
