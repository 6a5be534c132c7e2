/*
 * Drives the home screen's online switch and SOS button inside a real MainActivity and checks the
 * result against what the stub backend records. The switch test reads the online status stored in
 * LoginPreferences, so each toggle is awaited by watching that stored value change. The SOS test
 * seeds a position and a device id, taps the button, and then reads the backend's log file to see
 * which parameters arrived.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.wm.taxidriver.Utils.LoginPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The home screen: going online or offline, and SOS. */
public class HomeFragmentTest extends AppTest {

    /** The driver's tap on the switch: a touch, then the click. */
    static void toggle(View s) {
        // The ACTION_DOWN at (1,1) with no meta state is sent before performClick, so the switch
        // sees a touch and then a click, as on a real tap.
        long now = SystemClock.uptimeMillis();
        s.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        s.performClick();
    }

    @Test
    public void switchShowsTheServersState() {
        signedIn();
        LoginPreferences p = LoginPreferences.getActiveInstance(app);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SwitchCompat s = a.findViewById(R.id.online_switch);
        TextView status = a.findViewById(R.id.status);
        String first = p.getOnlineStatus();
        // Twice, so the server is left as it was.
        for (int i = 0; i < 3; i++) {
            String now = p.getOnlineStatus();
            // Any stored status other than "0" counts as online.
            boolean online = !now.equals("0");
            assertEquals(online, s.isChecked());
            assertEquals(online ? "Online" : "Offline", status.getText().toString());
            // The third pass only checks the state reached after two toggles; breaking before a
            // third toggle leaves the server where it began, which the assertion after the loop
            // confirms.
            if (i == 2) break;
            toggle(s);
            // The status is captured as now on each pass, so the wait ends once a reply has stored
            // a different value.
            await(() -> !p.getOnlineStatus().equals(now));
        }
        assertEquals(first, p.getOnlineStatus());

        // A change the server refuses puts the switch back.
        p.setAccessToken("expired");
        // The backend refuses the token set just above, so this toggle fails; the check compares
        // against first because the loop already restored the original status.
        toggle(s);
        await(() -> "Your session has expired, please sign in again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(!first.equals("0"), s.isChecked());
    }

    @Test
    public void sosSendsThePosition() throws Exception {
        signedIn();
        LoginPreferences p = LoginPreferences.getActiveInstance(app);
        p.setLatitude("38.7223");
        p.setLongitude("-9.1393");
        // A phone has an ANDROID_ID; Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.ivsos).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SOS alert sent", shadowOf(d).getMessage().toString());
        // The server logs what it got.
        List<String> log = Files.readAllLines(Path.of("stubs/backend/tls/server.log"));
        // reduce((x, y) -> y) keeps the last api_sos line, so this run's request is checked even
        // if earlier runs logged some; get() throws if no such line exists.
        String sent = log.stream().filter(l -> l.startsWith("api_sos ")).reduce((x, y) -> y).get();
        // Passing sent as the failure message prints the whole logged request. cur_time is only
        // checked for presence, because its value depends on the clock.
        assertTrue(sent, sent.contains("cur_lat=38.7223") && sent.contains("cur_lng=-9.1393") && sent.contains("cur_time=") && sent.contains("device_id=9774d56d682e549c"));
    }
}
