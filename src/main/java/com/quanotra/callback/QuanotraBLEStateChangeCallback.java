/*
 * Listener told of each new connection status, with an error state.
 */
package com.quanotra.callback;

import com.quanotra.ble.SampleGattAttributes;

public interface QuanotraBLEStateChangeCallback {
	public void onConnectionStateChange(SampleGattAttributes.EConnectStatus newState, Error error);
}
