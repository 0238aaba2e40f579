package com.quanotra.callback;

import com.quanotra.ble.QuanotraActivityData;

/**
 * Delivers activity data live as the device reports it.
 */
public interface QuanotraRealtimeActivityCallback {

	/**
	 * Invoked when got activity data in the process.
	 * 
	 * @param data
	 *            got the realtime activity data.
	 * 
	 * @param error
	 *            the command error state.
	 */
	public void didActivityReceived(QuanotraActivityData data, Error error);
}
