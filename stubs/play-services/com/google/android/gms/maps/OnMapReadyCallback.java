// Stand-in for Google Play services' OnMapReadyCallback, written for this project; it keeps only
// what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
