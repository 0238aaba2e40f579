/*
 * Reports a scanned Bluetooth device together with its received signal strength.
 */
package com.quanotra.ble.mercury.callback;

import android.bluetooth.BluetoothDevice;

public interface DeviceScannedCallback {
    void onDeviceScanned(BluetoothDevice device, int rssi);
}
