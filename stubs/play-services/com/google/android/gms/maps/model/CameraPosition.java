// Stand-in for Google Play services' CameraPosition, written for this project; it keeps only the
// target and zoom, which tests read.
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
