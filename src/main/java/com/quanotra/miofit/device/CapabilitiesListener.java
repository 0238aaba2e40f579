/*
 * Takes each decoded capabilities message and loads its sports and two support flags into the
 * owning device's data object.
 */
package com.quanotra.miofit.device;

import com.garmin.fit.CapabilitiesMesg;
import com.garmin.fit.CapabilitiesMesgListener;

public class CapabilitiesListener implements CapabilitiesMesgListener {
	
	Device device;
	
	CapabilitiesListener(Device device) {
		this.device = device;
	}
	
	public void onMesg(CapabilitiesMesg mesg) {
		// The same object is updated in place and stored back, so each later capabilities message
		// replaces the sports and flags set by an earlier one.
		DeviceData deviceData = device.getDeviceData();
		deviceData.fromMessage(mesg);
		device.setDeviceData(deviceData);
	}

}
