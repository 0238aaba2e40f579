/*
 * Listener told that a wristband disconnected, receiving that device and any error state.
 */
package com.quanotra.callback;

import com.quanotra.ble.QuanotraBleDevice;

public interface QuanotraDidDisconnectCallback {
    public void didDisconnectFromWristBand(QuanotraBleDevice peripheral,
                                           Error error);
}
