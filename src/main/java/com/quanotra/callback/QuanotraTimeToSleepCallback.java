/*
 * Listener receiving the time-to-sleep settings as an array of alarm entries.
 */
package com.quanotra.callback;

import com.quanotra.ble.QuanotraAlarmData;

public interface QuanotraTimeToSleepCallback {
	
	public void didReceiveTimeToSleep(QuanotraAlarmData[] alarmDatas, Error error);
}
