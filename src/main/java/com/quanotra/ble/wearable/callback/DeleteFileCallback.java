/*
 * Listener told that a file deletion finished, carrying its error state.
 */
package com.quanotra.ble.wearable.callback;

public interface DeleteFileCallback {
	public void didDeleteFile(Error error);
}
