/*
 * Callback for an event id; data is null when the event is posted without a payload.
 */
package com.milavia.library.services;

public interface IEventNotification {
	public void onEvent(Object data);
}
