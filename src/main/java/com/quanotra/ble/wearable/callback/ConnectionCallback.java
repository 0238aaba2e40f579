/*
 * Listener told when a device connects or disconnects, with an error state.
 */
package com.quanotra.ble.wearable.callback;

import android.bluetooth.BluetoothDevice;

public interface ConnectionCallback {
	
	public void onConnectionChange(Error error, BluetoothDevice device, boolean connected);

}
