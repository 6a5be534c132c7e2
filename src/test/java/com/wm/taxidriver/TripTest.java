/*
 * Plays the driver's trip screen end to end against the server that AppTest's post talks to. The
 * first test accepts booking 102 and feeds a simulated GPS position through MyLocationService. It
 * then opens MainActivity on its UserLocationFragment and presses the trip button through reached,
 * start and end. Along the way it checks labels, map polylines and markers, the maps-app
 * directions intent, the fare the server stored and the hand-off to RatingActivity. The second
 * test restores a trip already started for booking 103 and checks the drop route, and that the car
 * marker follows a location broadcast after the screen went to the background. State reaches
 * MainActivity through the shared LoginPreferences and AppData instances, which are set before it
 * is built.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.activities.RatingActivity;
import com.wm.taxidriver.fragments.UserLocationFragment;
import com.wm.taxidriver.locationUtils.MyLocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


/** Driving booking 102 from the pickup to the rating screen. */
public class TripTest extends AppTest {

    /**
     * True on the first marker whose title equals the given one. equals is called on the argument,
     * so markers without a title are simply skipped.
     */
    private static boolean hasMarker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return true;
        return false;
    }

    @Test
    public void tripFromPickupToRating() throws Exception {
        signedIn();
        LoginPreferences p = LoginPreferences.getActiveInstance(app);
        String token = p.getAccessToken();
        // Booking 102 accepted, as Home's Accept leaves it.
        assertTrue(post("api_accept_booking", "driver_id=1&booking_id=102&access_token=" + token).contains("\"error\":false"));
        p.setBookingId("102");
        p.setType("BOOKING_ACCEPT");
        // The driver's fix near Saldanha, Lisboa, through the location service.
        Robolectric.buildService(MyLocationService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.7369);
        fix.setLongitude(-9.1427);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        await(() -> "38.7369".equals(p.getLatitude()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment may be put in place after setup, so the test waits for it before casting.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserLocationFragment);
        UserLocationFragment trip = (UserLocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        View v = trip.view;
        TextView eta = v.findViewById(R.id.eta), button = v.findViewById(R.id.btn_start_trip);
        // The pickup route (Directions) and the time to the rider.
        await(() -> trip.googleMap != null && trip.googleMap.getPolylines().size() == 1
                && eta.getText().toString().matches("\\d+ mins?"));
        assertEquals("Rui Santos", ((TextView) v.findViewById(R.id.name)).getText().toString());
        assertEquals("10:40", ((TextView) v.findViewById(R.id.time)).getText().toString());
        assertEquals("Estação do Oriente, Lisboa", ((TextView) v.findViewById(R.id.pickup_location)).getText().toString());
        assertTrue(hasMarker(trip.googleMap, "User"));
        // The route's first point is the rider's pickup (38.7678, the daddr below), not the
        // driver's position, to within 1e-5 degrees.
        assertEquals(38.7678, trip.googleMap.getPolylines().get(0).getPoints().get(0).latitude, 1e-5);

        // Directions in the maps app lead to the rider until the pickup is reached.
        v.findViewById(R.id.get_route).performClick();
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // saddr is the driver's simulated position and daddr the pickup, with dirflg=d for
        // driving.
        assertEquals("http://maps.google.com/maps?saddr=38.7369,-9.1427&daddr=38.7678,-9.0988&dirflg=d", maps.getDataString());

        assertEquals(main.getString(R.string.reached_location), button.getText().toString());
        // Each press moves the booking one step: reached_location, then start_trip, then end_trip.
        // The label changes asynchronously, hence the waits after each press.
        button.performClick();
        await(() -> button.getText().toString().equals(main.getString(R.string.start_trip)));
        assertEquals(View.GONE, v.findViewById(R.id.eta_layout).getVisibility());

        button.performClick();
        await(() -> button.getText().toString().equals(main.getString(R.string.end_trip)));
        assertEquals("Drop Destination", ((TextView) v.findViewById(R.id.pickup_text_header)).getText().toString());
        assertEquals("Torre de Belém, Lisboa", ((TextView) v.findViewById(R.id.pickup_location)).getText().toString());
        // Once the trip has started, a second polyline to the drop is added, and the Drop marker
        // takes the place of the User marker.
        await(() -> trip.googleMap.getPolylines().size() == 2 && hasMarker(trip.googleMap, "Drop"));
        assertTrue(!hasMarker(trip.googleMap, "User"));
        v.findViewById(R.id.get_route).performClick();
        // Coordinates are written as plain doubles, so -9.216 appears without trailing zeros.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("&daddr=38.6916,-9.216&"));

        // End trip sends the km driven: the server's fare is 3.25 + 0.85 * 8.25.
        p.setCurrentKm(8.25f);
        button.performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDone) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        // The trip type in the preferences is cleared once the trip has ended.
        assertEquals("", p.getType());
        // 3.25 + 0.85 × 8.25 = 10.2625, which the server formats with two decimals as 10.26. The
        // details call reads this back from the server's stored booking.
        assertTrue(post("api_booking_details", "user_id=1&booking_id=102&access_token=" + token).contains("\"amount\":\"10.26\""));
        done.findViewById(R.id.tvDone).performClick();
        // Done opens the rating screen and finishes MainActivity.
        assertEquals(RatingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void restoredTripRoutesToDrop() {
        signedIn();
        LoginPreferences p = LoginPreferences.getActiveInstance(app);
        // A trip under way (booking 103's places) when the app starts again.
        p.setBookingId("103");
        p.setType("START_TRIP");
        p.setLatitude("38.7369");
        p.setLongitude("-9.1427");
        AppData.getInstance().setLatLng(new LatLng(38.7369, -9.1427));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserLocationFragment);
        UserLocationFragment trip = (UserLocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Only one polyline: a restored started trip routes to the drop alone, with no pickup
        // route.
        await(() -> trip.googleMap != null && trip.googleMap.getPolylines().size() == 1);
        assertEquals("Mosteiro dos Jerónimos, Lisboa", ((TextView) trip.view.findViewById(R.id.pickup_location)).getText().toString());
        trip.view.findViewById(R.id.get_route).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("&daddr=38.6979,-9.2067&"));

        // Back from the background, the trip's map still follows the location service.
        screen.pause().stop().restart().resume();
        // The broadcast carries the new position as the double extras lat and lng. Idling the main
        // looper for 5 s lets the receiver and any posted map update run.
        app.sendBroadcast(new Intent("LOCATION RECEIVER").putExtra("lat", 38.7).putExtra("lng", -9.2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // get() throws if there is no Current Location marker, which fails the test.
        Marker car = trip.googleMap.getMarkers().stream().filter(m -> "Current Location".equals(m.getTitle())).findFirst().get();
        assertEquals(new LatLng(38.7, -9.2), car.getPosition());
    }
}
