/*
 * Follows the location path end to end. A simulated GPS position goes through Robolectric's
 * LocationManager shadow into MyLocationService, which stores it in LoginPreferences and AppData
 * and broadcasts it, and the home fragment's map moves its single car marker. Trip distance should
 * grow only while the stored type is START_TRIP. The map is reached through reflection on the
 * fragment's private googleMap field. Turning GPS off should raise a toast.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.locationUtils.MyLocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** MyLocationService follows the device and Home's map follows the service. */
public class LocationTest extends AppTest {

    /**
     * Feeds one position to the shadow LocationManager, then advances the main looper two seconds
     * so the service's listener and the work it posts run before any assertion.
     */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The service asks for a fix a second at most.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * getDeclaredField looks only at the fragment's own class, so this throws NoSuchFieldException
     * if googleMap is declared on a superclass or is missing.
     */
    static GoogleMap map(Object fragment) throws Exception {
        Field f = fragment.getClass().getDeclaredField("googleMap");
        f.setAccessible(true);
        return (GoogleMap) f.get(fragment);
    }

    @Test
    public void fixesMoveTheCarAndAddTripKm() throws Exception {
        signedIn();
        LoginPreferences p = LoginPreferences.getActiveInstance(app);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The service is started only after MainActivity is set up and idled; startCommand(0, 1)
        // passes no flags and start id 1.
        Robolectric.buildService(MyLocationService.class).create().startCommand(0, 1);

        fix(38.7223, -9.1393);
        assertEquals("38.7223", p.getLatitude());
        assertEquals("-9.1393", p.getLongitude());
        assertEquals(new LatLng(38.7223, -9.1393), AppData.getInstance().getLatLng());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked; it must be the one carrying this position.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("LOCATION RECEIVER", last.getAction());
        assertEquals(38.7223, last.getDoubleExtra("lat", 0), 0);
        assertEquals(-9.1393, last.getDoubleExtra("lng", 0), 0);
        List<Marker> markers = map(MainActivityTest.shown(a)).getMarkers();
        assertEquals(1, markers.size());
        Marker car = markers.get(0);
        assertEquals(new LatLng(38.7223, -9.1393), car.getPosition());
        // Driver 1 drives taxi type "1".
        assertEquals(R.drawable.carnew, car.getIcon().getResourceId());

        // About 100 m north: the car moves there; no trip, so no km.
        fix(38.7232, -9.1393);
        // The 1e-9 tolerance absorbs floating-point noise from converting the marker position.
        assertEquals(38.7232, car.getPosition().latitude, 1e-9);
        assertEquals(-9.1393, car.getPosition().longitude, 1e-9);
        assertEquals(1, markers.size());
        assertEquals(0, p.getCurrentKm(), 0);

        p.setType("START_TRIP");
        fix(38.7241, -9.1393);
        // Moving 0.0009 degrees of latitude is about 0.1 km, since one degree is roughly 111 km
        // (0.0009 × 111 ≈ 0.1); the 0.002 tolerance leaves room for the distance formula used.
        assertEquals(0.1, p.getCurrentKm(), 0.002);

        // GPS off: the driver is told.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling lets the provider-disabled callback run and post its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.gps_txt), ShadowToast.getTextOfLatestToast());
    }
}
