/*
 * Listener told whether the device supports sleep monitoring, with error state.
 */
package com.quanotra.callback;

public interface QuanotraSleepStatusCallback {
	public void didReceiveSleepMonitorStatus(boolean supportSleepFunc, Error error);
}
