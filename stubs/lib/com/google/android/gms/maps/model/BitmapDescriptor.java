// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: an image given by resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
