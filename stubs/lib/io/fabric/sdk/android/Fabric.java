// Stand-in for Fabric's io.fabric.sdk.android.Fabric: records the kits the app starts; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final String TAG = Fabric.class.getSimpleName();
    private static Fabric sInstance;

    private final List<Kit> mKits;

    private Fabric(Kit[] kits) {
        mKits = Arrays.asList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        // Replaced on every call; the real Fabric.with keeps the first instance.
        sInstance = new Fabric(kits);
        Log.d(TAG, "started kits: " + sInstance.mKits);
        return sInstance;
    }
}
