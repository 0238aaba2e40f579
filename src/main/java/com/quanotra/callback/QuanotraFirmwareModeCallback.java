/*
 * Listener receiving the firmware mode as a boolean isFat flag.
 */
package com.quanotra.callback;

public interface QuanotraFirmwareModeCallback {
	public void didReceiveFirmwareMode(boolean isFat, Error error);
}
