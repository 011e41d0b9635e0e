/*
 * Callback receiving raw orientation sensor events from a registered listener.
 */
package com.milavia.library.gps;

import android.hardware.SensorEvent;

public interface OrientationUpdateReceiver {
	void orientationChange(SensorEvent event);
}
