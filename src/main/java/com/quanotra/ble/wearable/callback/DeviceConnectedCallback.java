package com.quanotra.ble.wearable.callback;

import com.quanotra.ble.QuanotraBleDevice;

/**
 * The callback that reports the result of connecting to a wristband.
 */
public interface DeviceConnectedCallback {

	/**
	 * Invoked when connect wristband is finished.
	 * 
	 * @param error
	 *            the command error state.
     *
     * @param device
     *            the connected device.
	 */
	public void didConnectToWristBand(Error error, QuanotraBleDevice device);

}
