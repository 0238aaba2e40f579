/*
 * Scan result that passes a BluetoothDevice's name, address and type to the base device class and
 * keeps the RSSI seen when it was scanned.
 */
package com.quanotra.ble.wearable;

import android.bluetooth.BluetoothDevice;

import com.quanotra.ble.QuanotraBleDevice;

public class WearableDevice extends QuanotraBleDevice {
    public int mIrssi;

    BluetoothDevice mBluetoothDevice;
    public WearableDevice(BluetoothDevice device,int rssi) {
        super(device.getName(), device.getAddress(), device.getType());

        mIrssi = rssi;
    }
}
