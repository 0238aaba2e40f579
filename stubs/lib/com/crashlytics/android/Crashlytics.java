// Stand-in for the crash-reporting kit com.crashlytics.android.Crashlytics: reports go to the device log only.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = Crashlytics.class.getSimpleName();

    /**
     * Only writes to the device log, unlike Crashlytics, which records the non-fatal for its
     * report.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
