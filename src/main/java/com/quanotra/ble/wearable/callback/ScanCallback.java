/*
 * Listener that Wearable.scan reports each found WearableDevice or an error to.
 */
package com.quanotra.ble.wearable.callback;

import com.quanotra.ble.wearable.WearableDevice;

public interface ScanCallback {
	
	public void onLeScan(Error error, WearableDevice device);

}
