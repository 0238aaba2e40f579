/*
 * Reports that a file deletion has completed, passing any error.
 */
package com.quanotra.ble.mercury.callback;

public interface DeleteFileCallback {
    void didDeleteFile(Error error);
}
