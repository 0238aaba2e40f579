/*
 * Listener told that connecting to a wristband finished, with error state.
 */
package com.quanotra.callback;

import com.quanotra.ble.QuanotraBleDevice;

public interface QuanotraDidConnectCallback {
	
	public void didConnectToWristBand(QuanotraBleDevice peripheral, Error error);

}
