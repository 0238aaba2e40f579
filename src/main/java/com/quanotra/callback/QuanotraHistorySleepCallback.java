/*
 * Listener receiving stored sleep records as an array, with error state.
 */
package com.quanotra.callback;

import com.quanotra.ble.QuanotraSleepData;

public interface QuanotraHistorySleepCallback {
	
	public void didReceiveHistorySleep(QuanotraSleepData[] sleepDatas, Error error);
}
