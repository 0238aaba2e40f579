/*
 * Called when reopening the adapter has finished; it carries no result or error.
 */
package com.quanotra.ble.mercury.callback;

public interface ReOpenAdapterCallback {
    void onFinishOpen();
}
