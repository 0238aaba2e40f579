/*
 * Listener told that an asynchronous operation of the given type was aborted.
 */
package com.quanotra.ble.wearable.callback;

import com.quanotra.ble.mercury.AsynchronousOperationType;

public interface AbortOperationCallback {
	public void didAbortOperation(Error error, AsynchronousOperationType type);
}
