/*
 * Listener receiving the model name string reported by the device.
 */
package com.quanotra.callback;

public interface QuanotraDeviceModelCallback {
	public void didReceiveDeviceModel(String modelName, Error error);
}
