/*
 * Receives the outcome of aborting an asynchronous operation, together with that operation's type.
 */
package com.quanotra.ble.mercury.callback;

import com.quanotra.ble.mercury.AsynchronousOperationType;

public interface AbortOperationCallback {
    void didAbortOperation(Error error, AsynchronousOperationType type);
}
