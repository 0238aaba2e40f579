package com.quanotra.ble.mercury.callback;

import com.quanotra.ble.QuanotraBleDevice;

/**
 * Callback for the result of a connection attempt to a wrist band.
 */
public interface DeviceConnectedCallback {
    /**
     * Called when the host connects to a wrist band.
     * @param error If not null, an error happended, otherwise success.
     * @param wbd The connected wrist band.
     */
    void didConnectToWristBand(Error error, QuanotraBleDevice wbd);
}
