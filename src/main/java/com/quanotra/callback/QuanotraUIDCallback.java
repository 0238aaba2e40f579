/*
 * Listener receiving the device's UID string, with an error state.
 */
package com.quanotra.callback;

public interface QuanotraUIDCallback {
	public void didReceiveUID(String uid, Error error);
}
