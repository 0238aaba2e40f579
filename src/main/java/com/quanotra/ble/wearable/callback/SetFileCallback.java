/*
 * Listener told that the file with the given id was written.
 */
package com.quanotra.ble.wearable.callback;

public interface SetFileCallback {
	public void didSetFile(Error error, int fileId);
}
