package com.wm.taxidriver.locationUtils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.TravelMode;
import com.wm.taxidriver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the driving route between two points on the map. With isDrop "yes" it also marks the
 * drop point.
 */
public class DrawPath {

    public DrawPath(Context context, double fromLat, double fromLng, double toLat, double toLng, GoogleMap googleMap, String isDrop) {
        // DirectionsApi.await() blocks on the network, so it runs on its own thread.
        new Thread(() -> {
            try {
                GeoApiContext geoApiContext = new GeoApiContext.Builder()
                        .apiKey(context.getString(R.string.google_maps_key))
                        .build();
                DirectionsResult result = DirectionsApi.newRequest(geoApiContext)
                        .mode(TravelMode.DRIVING)
                        .origin(new com.google.maps.model.LatLng(fromLat, fromLng))
                        .destination(new com.google.maps.model.LatLng(toLat, toLng)).await();
                geoApiContext.shutdown();
                // Only the first route is drawn. An empty routes array throws and is caught below.
                List<LatLng> points = new ArrayList<>();
                for (com.google.maps.model.LatLng point : result.routes[0].overviewPolyline.decodePath()) {
                    points.add(new LatLng(point.lat, point.lng));
                }
                // The map may only be touched on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    googleMap.addPolyline(new PolylineOptions().addAll(points).width(8f).color(Color.BLACK));
                    if (isDrop.equals("yes")) {
                        googleMap.addMarker(new MarkerOptions().position(new LatLng(toLat, toLng))
                                .title("Drop").icon(BitmapDescriptorFactory.defaultMarker(0)));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
