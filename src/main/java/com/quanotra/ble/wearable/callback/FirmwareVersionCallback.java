package com.quanotra.ble.wearable.callback;

import com.quanotra.ble.mercury.FirmwareInfo;

/**
 * The callback that use as receive firmware version.
 */
public interface FirmwareVersionCallback {

	/**
	 * Invoked when firmware version was received.
	 * 
	 * @param error
	 *            the command error state.
	 * 
	 * @param firmwareInfo
	 *            the report firmware version.
	 */
	public void onGetFirmwareVersion(Error error, FirmwareInfo firmwareInfo);

}
