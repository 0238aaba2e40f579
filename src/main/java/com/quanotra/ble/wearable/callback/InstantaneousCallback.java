/*
 * Listener receiving one InstantaneousData sample together with an error state.
 */
package com.quanotra.ble.wearable.callback;

import com.quanotra.ble.mercury.Instantaneous.InstantaneousData;

public interface InstantaneousCallback {
	
	public void onInstantaneousData(Error error, InstantaneousData idata);

}
