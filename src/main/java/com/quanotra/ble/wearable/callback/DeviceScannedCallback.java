package com.quanotra.ble.wearable.callback;

import android.bluetooth.BluetoothDevice;

/**
 * The callback that reports a device found while scanning.
 */
public interface DeviceScannedCallback {

	/**
	 * Invoke when a device was found.
	 * 
	 * @param device
	 *            the report new device.
	 * @param rssi
	 *            the signal strength of the device.
	 */
	public void onDeviceScanned(BluetoothDevice device,int rssi);

}
