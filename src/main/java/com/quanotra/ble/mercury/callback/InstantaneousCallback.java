/*
 * Receives decoded InstantaneousData together with any error.
 */
package com.quanotra.ble.mercury.callback;

import com.quanotra.ble.mercury.Instantaneous.InstantaneousData;

public interface InstantaneousCallback {
    void onInstantaneousData(final Error error, final InstantaneousData data);
}
