/*
 * Delivers scan results, each found Bluetooth device mapped to an integer, or an error.
 */
package com.quanotra.mih.Utilities.BleHelper.Callback;

import android.bluetooth.BluetoothDevice;

import java.util.Map;

public interface ScannedCallback {
    void onScannedDevice(Error error, Map<BluetoothDevice, Integer> map);
}
