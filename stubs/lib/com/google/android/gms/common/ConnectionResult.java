// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the result codes the app checks.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
