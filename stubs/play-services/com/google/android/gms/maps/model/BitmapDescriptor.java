// Stand-in for Google Play services' BitmapDescriptor, written for this project; it keeps what the
// icon was made from: a drawable resource, or 0 and the hue of the default marker.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    public int getResourceId() {
        return resourceId;
    }

    public float getHue() {
        return hue;
    }
}
