package com.quanotra.callback;

import com.quanotra.ble.QuanotraActivityData;

/**
 * Delivers the stored historical activity data in one array.
 */
public interface QuanotraSevenDaysActivityCallback {

	/**
	 * Invoked when got activity data in the process.
	 * 
	 * @param data
	 *            got the historical activity data.
	 * 
	 * @param error
	 *            the command error state.
	 */
	public void didReceiveSevenDaysActivityData(QuanotraActivityData[] data, Error error);
}
