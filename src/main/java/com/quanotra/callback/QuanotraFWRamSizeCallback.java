/*
 * Listener receiving the firmware RAM size as a boolean isFat flag.
 */
package com.quanotra.callback;

public interface QuanotraFWRamSizeCallback {
	public void didReceiveFirmwareRAMSize(boolean isFat, Error error);
}
