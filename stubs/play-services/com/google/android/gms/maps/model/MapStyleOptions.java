// Stand-in for Google Play services' MapStyleOptions, written for this project; it keeps only what
// the app calls, and the style's JSON text.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.util.Scanner;

public class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    // Reads the whole raw resource; a missing one throws Resources.NotFoundException.
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (Scanner scanner = new Scanner(context.getResources().openRawResource(resourceId), "UTF-8")) {
            return new MapStyleOptions(scanner.useDelimiter("\\A").next());
        }
    }

    public String getJson() {
        return json;
    }
}
