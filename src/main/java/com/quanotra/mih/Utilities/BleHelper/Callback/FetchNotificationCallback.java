/*
 * Signals that a notification arrived; the callback carries no data.
 */
package com.quanotra.mih.Utilities.BleHelper.Callback;

public interface FetchNotificationCallback {
    void onGotNotification();
}
