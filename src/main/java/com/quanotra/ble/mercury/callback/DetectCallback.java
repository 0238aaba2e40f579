/*
 * Reports whether the device with the given identifier string was detected.
 */
package com.quanotra.ble.mercury.callback;

public interface DetectCallback {
    void onDetected(String uuid, boolean detected);
}
