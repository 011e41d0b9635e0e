/*
 * Lets a listener be given the receiver it forwards location updates to.
 */
package com.milavia.library.gps;

public interface LocationUpdateCallbackProvider {

	void setLocationUpdateCallback(LocationUpdateReceiver callback);

}
