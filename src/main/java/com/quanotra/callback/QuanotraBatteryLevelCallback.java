/*
 * Listener receiving the battery percentage and whether a charger is plugged in.
 */
package com.quanotra.callback;

public interface QuanotraBatteryLevelCallback {
	public void didReceiveBatteryLevel(int precent, boolean isPlugged, Error error);
}
