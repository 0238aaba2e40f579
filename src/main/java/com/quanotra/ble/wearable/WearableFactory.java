/*
 * Returns the MercurySuper singleton as a Wearable, after setting up the shared application
 * context and Bluetooth adapter.
 */
package com.quanotra.ble.wearable;

import android.content.Context;

import com.quanotra.ble.mercury.MercurySuper;

/**
 * Factory for the supported wearables.
 */
public class WearableFactory {

    public static Wearable getMercury(Context context) {
        Wearable.setApplicationContext(context);
        MercurySuper mercury = MercurySuper.getInstance();
        return mercury;
    }

}
