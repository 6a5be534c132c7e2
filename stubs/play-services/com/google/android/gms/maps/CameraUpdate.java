// Stand-in for Google Play services' CameraUpdate, written for this project; it keeps only what
// the app calls. A null zoom keeps the camera's zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
