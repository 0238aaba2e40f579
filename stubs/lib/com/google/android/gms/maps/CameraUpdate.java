// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: the area the camera shows, with padding in px.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
