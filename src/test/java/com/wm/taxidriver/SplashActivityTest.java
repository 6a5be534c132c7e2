/*
 * Drives SplashActivity under Robolectric through each start path. After its delay it opens the
 * sign-in screen in the stored language, or Home once signed in; closed during the delay it opens
 * nothing. A camera permission denied once is asked for again, and with GPS off it asks for the
 * location settings, again after a refusal, until GPS is on. Each test builds a fresh splash with
 * setup(), which runs create, start and resume. The helpers next and askedForSettings wait through
 * AppTest's await for the splash's next start and then take it out, so a later wait sees only a
 * newer start.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTest {

    /** Waits for the screen the splash opens after its delay and returns its class name. */
    private static String next(SplashActivity splash) {
        ShadowActivity shadow = shadowOf(splash);
        // peek leaves the intent in place, so waiting does not consume it; getNext on the return
        // line takes it out.
        await(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensSignInOrHomeAfterDelayInStoredLanguage() {
        LoginPreferences prefs = LoginPreferences.getActiveInstance(app);
        // Set before the splash is built, so the language is applied during setup. The check below
        // reads the app's own resources, so it shows that the app's configuration was switched to
        // pt, not only the activity's.
        prefs.setLocaleCode("pt");
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Iniciar Sessão", app.getString(R.string.login));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getDeviceToken());
        // Right after setup nothing has been started yet: the next screen waits for the delay,
        // which the elapsed-time check below requires to be at least 3000 ms.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next(splash));
        assertTrue(System.currentTimeMillis() - start >= 3000);

        // Same preferences, now marked signed in, so a second splash must open Home instead of the
        // sign-in screen.
        prefs.setIsLoggedIn(true);
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void leftDuringTheDelayOpensNothing() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is paused and stopped before its delay ends. Joining its thread for up to 5 s
        // lets the delayed step run out before the check that nothing was started.
        splash.pause().stop();
        splash.get().thread.join(5000);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void cameraDeniedOnceIsAskedAgain() {
        // With the camera denied, setup asks for it, and the request must name only the camera
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] camera = {Manifest.permission.CAMERA};
        assertArrayEquals(camera, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // A true rationale is Android's sign that the user denied the permission without choosing
        // never to be asked again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        splash.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // Asked again through the dialog, not sent to the settings.
        assertFalse(splash.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits for the location-settings request (code 199) and returns its intent. */
    private static Intent askedForSettings(ShadowActivity shadow) {
        await(() -> shadow.peekNextStartedActivity() != null);
        // A startActivityForResult is recorded both in the for-result list and in the plain list,
        // and each getNext call takes from its own list. Both are taken here so that a later wait
        // sees only a new start.
        assertEquals(199, shadow.getNextStartedActivityForResult().requestCode);
        Intent asked = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.getAction());
        return asked;
    }

    @Test
    public void gpsOffAsksForLocationSettingsAndAgainAfterRefusal() {
        // GPS is turned off before the splash is built, so the splash asks for the location
        // settings as it starts.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        View layout = splash.findViewById(R.id.location_layout);
        shadow.receiveResult(askedForSettings(shadow), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, layout.getVisibility());

        // The button hides the layout again and sends a second settings request, which
        // askedForSettings waits for below.
        splash.findViewById(R.id.onGPS).performClick();
        assertEquals(View.GONE, layout.getVisibility());
        // Turned on in the settings this time: the splash goes on.
        shadow.receiveResult(askedForSettings(shadow), Activity.RESULT_OK, null);
        // RESULT_OK alone is enough here, since the shadow's GPS provider is still disabled at
        // this point.
        assertEquals(LoginActivity.class.getName(), next(splash));
    }

    @Test
    public void gpsTurnedOnElsewhereThenTheButtonGoesOn() {
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        shadow.receiveResult(askedForSettings(shadow), Activity.RESULT_CANCELED, null);
        // GPS is turned on outside the settings screen. next must then find the sign-in screen as
        // the first start after the click, so the button goes straight on with no new settings
        // request.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        splash.findViewById(R.id.onGPS).performClick();
        assertEquals(LoginActivity.class.getName(), next(splash));
    }
}
