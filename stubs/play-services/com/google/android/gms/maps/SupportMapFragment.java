// Stand-in for Google Play services' SupportMapFragment, written for this project; it keeps only
// what the app calls. It draws no map: its view holds only the map's own controls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /**
     * A FrameLayout holding a RelativeLayout with the controls the app looks up by id: 1, and
     * beside it 2 (the my-location button) and 5 (the compass).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        RelativeLayout controls = new RelativeLayout(context);
        for (int id : new int[]{1, 2, 5}) {
            View control = new View(context);
            control.setId(id);
            controls.addView(control);
        }
        root.addView(controls);
        return root;
    }

    // The app asks once this fragment's view exists; the map comes on the main thread afterwards.
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
