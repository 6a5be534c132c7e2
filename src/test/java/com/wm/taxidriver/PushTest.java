/*
 * Feeds Firebase messages straight into MyFirebaseMessagingService and follows what the app does
 * with them: notifications, the NotificationChecker service, the MainActivity the push starts and
 * the request dialog inside it. Each push carries a booking fetched from the stub backend's
 * api_booking_details, with a title that selects a new request, a cancellation or a changed
 * destination. Started activities and services are read from the application shadow, so the
 * started-activity queue is cleared before every push. Time is driven by idling the main looper,
 * including the 15-second life of an unanswered request.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.fragments.HomeFragment;
import com.wm.taxidriver.fragments.UserLocationFragment;
import com.wm.taxidriver.services.MyFirebaseMessagingService;
import com.wm.taxidriver.services.NotificationChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Pushes: a ride request, a changed destination, a cancelled booking. */
public class PushTest extends AppTest {
    /**
     * One service instance is created with each test object, and every push in that test goes
     * through it.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    /**
     * Set by driving() and null until then, so booking() and the assertions need driving() to run
     * first.
     */
    private LoginPreferences p;

    /** Signed in, driving in Lisboa (the last fix known). */
    private void driving() {
        signedIn();
        p = LoginPreferences.getActiveInstance(app);
        // A known current position lets the request dialog compute the reach time from it.
        AppData.getInstance().setLatLng(new LatLng(38.7223, -9.1393));
    }

    /** The booking as api_booking_details gives it. */
    private JsonObject booking(int id) throws Exception {
        // Posts as user 1 with the stored token and keeps only the result object, which is what a
        // push carries.
        return JsonParser.parseString(post("api_booking_details", "user_id=1&booking_id=" + id + "&access_token=" + p.getAccessToken()))
                .getAsJsonObject().getAsJsonObject("result");
    }

    /** Hands the service a push: the booking with the title. */
    private void push(JsonObject booking, String title) {
        // This mutates the given JsonObject; the whole object is then sent as the JSON string
        // under the result key.
        booking.addProperty("title", title);
        // Clearing here means opened() reads the activity this push started, not one left by an
        // earlier push.
        shadowOf(app).clearNextStartedActivities();
        service.onMessageReceived(new RemoteMessage(Map.of("result", booking.toString())));
    }

    private void push(int booking, String title) throws Exception {
        push(booking(booking), title);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The MainActivity the push started, once running. */
    private MainActivity opened() {
        // The push's own intent is reused, so MainActivity starts with the extras the service put
        // in it.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void bookingRequestAccepted() throws Exception {
        driving();
        push(101, "New Booking Request");
        assertEquals("New Booking Request", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // A request also starts NotificationChecker, the service that later clears the expired
        // request.
        assertEquals(NotificationChecker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        MainActivity a = opened();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Ana Pereira", text(d, R.id.name));
        assertEquals(4.5f, ((RatingBar) d.findViewById(R.id.rating)).getRating(), 0);
        // The shown time is the booking's timeOfBooking as the backend returned it.
        assertEquals("09:15", text(d, R.id.time));
        // About 1.6 km at 30 km/h.
        await(() -> text(d, R.id.reach_time).equals("3 mins"));

        // Accepting moves the app to the trip screen, stores BOOKING_ACCEPT as the type and
        // removes the request notification.
        d.findViewById(R.id.accept).performClick();
        await(() -> MainActivityTest.shown(a) instanceof UserLocationFragment);
        assertEquals("BOOKING_ACCEPT", p.getType());
        assertTrue(notifications().isEmpty());

        // A new push token is stored as the device token in LoginPreferences.
        service.onNewToken("token-2");
        assertEquals("token-2", p.getDeviceToken());
    }

    @Test
    public void requestRejectedOrLeftToExpire() throws Exception {
        driving();
        push(101, "New Booking Request");
        MainActivity a = opened();
        Dialog d = ShadowDialog.getLatestDialog();
        // Rejecting closes the dialog at once and leaves home showing.
        d.findViewById(R.id.reject).performClick();
        assertFalse(d.isShowing());
        assertTrue(MainActivityTest.shown(a) instanceof HomeFragment);
        // The request's 15 s run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        // The next request, unanswered, closes after 15 s; NotificationChecker clears it.
        push(101, "New Booking Request");
        // The checker's start intent is kept before opened(), which reads only activities, so the
        // service can be started by hand later.
        Intent checker = shadowOf(app).getNextStartedService();
        opened();
        Dialog e = ShadowDialog.getLatestDialog();
        assertTrue(e.isShowing());
        // Robolectric does not run started services by itself, so NotificationChecker is built
        // from the captured intent and started explicitly.
        Robolectric.buildService(NotificationChecker.class, checker).create().startCommand(0, 1);
        // After the request's 15 seconds, the dialog, the notification and AppData's notification
        // state are all reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(e.isShowing());
        assertTrue(notifications().isEmpty());
        assertEquals("", AppData.getInstance().getFROM());
        assertFalse(AppData.getInstance().getIsfromNotification());
    }

    @Test
    public void takenBookingIsRefused() throws Exception {
        driving();
        // Booking 103 was driven already; a request for it at 18:24.
        JsonObject b = booking(103);
        // Overriding timeOfBooking shows that the dialog displays the pushed value rather than one
        // fetched again.
        b.addProperty("timeOfBooking", "18:24");
        push(b, "New Booking Request");
        MainActivity a = opened();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.accept).performClick();
        // The backend refuses booking 103 because it is already finished, so accepting ends in
        // this toast and the type stays empty.
        await(() -> "This booking was already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", p.getType());
        assertTrue(MainActivityTest.shown(a) instanceof HomeFragment);
        assertEquals("18:24", text(d, R.id.time));
    }

    @Test
    public void unopenedRequestExpiresAndTheNextComesIn() throws Exception {
        driving();
        // The app is in the background: the push opens nothing, only the notification.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // IMPORTANCE_CACHED reports the process as in the background, so the push only posts its
        // notification.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
        push(101, "New Booking Request");
        assertNull(shadowOf(app).getNextStartedActivity());
        // With no activity open, the checker still runs and removes the notification when the 15
        // seconds pass.
        Robolectric.buildService(NotificationChecker.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(notifications().isEmpty());

        push(102, "New Booking Request");
        // Exactly one notification means the expired request left nothing behind and the new
        // request was posted.
        assertEquals(1, notifications().size());
    }

    @Test
    public void bookingCancelledEndsTheTrip() throws Exception {
        driving();
        // BOOKING_ACCEPT marks a booking in progress; the cancellation push resets the type to
        // empty.
        p.setType("BOOKING_ACCEPT");
        push(103, "Booking Cancelled");
        assertEquals("", p.getType());
        assertEquals("Booking Cancelled", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(MainActivityTest.shown(opened()) instanceof HomeFragment);

        // A request the rider cancels before the driver answers.
        push(101, "New Booking Request");
        // Cancelling the pending request posts a cancellation notification, and AppData no longer
        // marks a ride as ongoing.
        push(101, "Booking Cancelled");
        assertEquals("Booking Cancelled", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertFalse(AppData.getInstance().getIsOngoing());
    }

    @Test
    public void destinationChangedReopensTheTrip() throws Exception {
        driving();
        // The changed-destination push opens MainActivity straight on the trip screen for booking
        // 103.
        push(103, "Destination Changed");
        MainActivity a = opened();
        assertTrue(MainActivityTest.shown(a) instanceof UserLocationFragment);
        assertEquals("Sofia Almeida", ((TextView) MainActivityTest.shown(a).getView().findViewById(R.id.name)).getText().toString());

        // A cancellation after it still comes in.
        p.setType("START_TRIP");
        // Even with START_TRIP stored, the cancellation resets the type, so a trip already under
        // way is ended.
        push(103, "Booking Cancelled");
        assertEquals("", p.getType());
        assertEquals("Booking Cancelled", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
