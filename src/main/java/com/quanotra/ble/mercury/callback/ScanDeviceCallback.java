package com.quanotra.ble.mercury.callback;

import android.bluetooth.BluetoothDevice;

import java.util.Map;

/**
 * Callback for a completed scan, mapping each found device to its signal strength.
 */
public interface ScanDeviceCallback {
    /**
     * @brief Called when the scan request completes.
     * @param error If not null, an error occured.
     * @param deviceList The list of devices that were discovered during the
     * scan. The list may be empty if no devices where discovered.
     */
    void didScanDevice(Error error, Map<BluetoothDevice, Integer> deviceList);
}
