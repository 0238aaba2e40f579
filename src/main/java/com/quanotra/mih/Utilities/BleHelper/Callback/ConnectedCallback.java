/*
 * Delivers a connect attempt's outcome: an error, or the connected device.
 */
package com.quanotra.mih.Utilities.BleHelper.Callback;

import com.quanotra.ble.QuanotraBleDevice;

public interface ConnectedCallback {
    void onConnectedDevice(Error error, QuanotraBleDevice device);
}
