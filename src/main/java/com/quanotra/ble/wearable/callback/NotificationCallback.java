/*
 * Listener told that a notification setting request finished, with error state.
 */
package com.quanotra.ble.wearable.callback;

public interface NotificationCallback {
	public void didSetNotification(Error error);
}
