// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // This stub only wraps its arguments and runs no checks, whereas the Maps SDK's factory
        // fails if the maps library has not been initialized yet.
        return new CameraUpdate(bounds, padding);
    }
}
