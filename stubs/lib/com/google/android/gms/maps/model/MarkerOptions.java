// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: the position and icon of a marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
