// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability: the map stand-in in this
// build is always present, so the services are reported available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here, whatever the device has installed.
        return ConnectionResult.SUCCESS;
    }

    public String getErrorString(int errorCode) {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
