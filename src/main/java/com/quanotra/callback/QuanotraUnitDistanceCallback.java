/*
 * Listener told whether the device's distance unit is metric, with error.
 */
package com.quanotra.callback;

public interface QuanotraUnitDistanceCallback {
	public void didReceiveUnitFormatStatus(boolean isMetric, Error error);
}
