/*
 * Listener receiving the firmware version string, with an error state.
 */
package com.quanotra.callback;

public interface QuanotraFWVersionCallback {
	public void didReceiveFirmwareVersion(String version, Error error);
}
