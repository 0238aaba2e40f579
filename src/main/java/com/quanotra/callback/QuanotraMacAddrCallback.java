/*
 * Listener receiving the device's MAC address string, with error state.
 */
package com.quanotra.callback;

public interface QuanotraMacAddrCallback {
	public void didReceiveMacAddress(String macAddr, Error error);
}
