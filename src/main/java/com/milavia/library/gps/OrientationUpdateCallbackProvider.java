/*
 * Lets an orientation listener be given the receiver it forwards sensor events to.
 */
package com.milavia.library.gps;

public interface OrientationUpdateCallbackProvider {
	public void setOrientationUpdateCallback(OrientationUpdateReceiver receiver);
}
