/*
 * Listener receiving the alarms read from the band, with an error state.
 */
package com.quanotra.callback;

import com.quanotra.ble.QuanotraAlarmData;

public interface QuanotraAlarmCallback {
	
	public void didReceiveAlarm(QuanotraAlarmData[] alarms, Error error);
}
