/*
 * Forwards each orientation sensor event, unchanged, to the single receiver set through
 * setOrientationUpdateCallback. Accuracy changes are dropped.
 */
package com.milavia.library.gps;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Bridges orientation sensor events to one OrientationUpdateReceiver; the receiver must be set
 * before this listener is registered with the SensorManager.
 */
public class OrientationListener implements SensorEventListener, OrientationUpdateCallbackProvider {

	private OrientationUpdateReceiver _callback = null;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// There is no null check here, which is why the receiver has to be set first.
		_callback.orientationChange(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void setOrientationUpdateCallback(OrientationUpdateReceiver callback) {
		// A later call replaces the receiver, and later events go only to the new one.
		_callback = callback;
	}
}
