/*
 * Holds one platform BluetoothDevice, fixed at construction, and hands it back unchanged; the
 * wrapper keeps no other state.
 */
package com.quanotra.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Wraps the platform BluetoothDevice a band was seen as.
 */
public class QuanotraBluetoothDevice {
    private final BluetoothDevice mBluetoothDevice;

    public QuanotraBluetoothDevice(BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }
}
