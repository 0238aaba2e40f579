package com.quanotra.callback;

import com.quanotra.ble.QuanotraBleDevice;

/**
 * Delivers each wristband found while scanning, or an error.
 */
public interface QuanotraScanCallback {

	/**
	 * Invoked when a wristband was found during scanning.
	 * @param device the newly found device.
	 * @param error the command error state.
	 */
	public void didScanWristBand(QuanotraBleDevice device, Error error);

}
