package com.quanotra.callback;

import com.quanotra.ble.QuanotraBluetoothConnectionStatus;
import com.quanotra.ble.QuanotraBluetoothDevice;

/**
 * A callback receiving message when conection state was changed.
 * 
 */
public interface QuanotraBluetoothDeviceConnectionCallback {

	/**
	 * Connection state was changed.
	 * 
	 * @param device the change device.
	 * @param newState the new connection state.
	 */
	public abstract void onConnectStatusChange(QuanotraBluetoothDevice device, QuanotraBluetoothConnectionStatus newState);
}
