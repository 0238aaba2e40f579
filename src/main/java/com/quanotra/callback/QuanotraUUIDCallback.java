/*
 * Listener receiving the device's UUID string, with an error state.
 */
package com.quanotra.callback;

public interface QuanotraUUIDCallback {
	
	public void didReceiveUUID(String uuid, Error error);
}
