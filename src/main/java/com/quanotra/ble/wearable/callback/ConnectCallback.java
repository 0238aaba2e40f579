/*
 * Listener for the result of an LE connection attempt to a device.
 */
package com.quanotra.ble.wearable.callback;

import android.bluetooth.BluetoothDevice;

public interface ConnectCallback {
	public void onLeConnect(Error error, BluetoothDevice device);
}
