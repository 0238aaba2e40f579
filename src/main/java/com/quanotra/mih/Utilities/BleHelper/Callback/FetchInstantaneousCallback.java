/*
 * Delivers one set of instantaneous readings from the device, without an error.
 */
package com.quanotra.mih.Utilities.BleHelper.Callback;

import com.quanotra.ble.mercury.Instantaneous.InstantaneousData;

public interface FetchInstantaneousCallback {
    void onGotInstantaneous(InstantaneousData instantaneousData);
}
