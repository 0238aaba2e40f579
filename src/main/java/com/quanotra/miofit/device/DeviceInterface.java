/*
 * Gives read and write access to a device's data object.
 */
package com.quanotra.miofit.device;

public interface DeviceInterface {
	DeviceData getDeviceData();
	void setDeviceData(DeviceData deviceData);
}
