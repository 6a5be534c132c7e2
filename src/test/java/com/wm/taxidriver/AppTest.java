package com.wm.taxidriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.squareup.picasso.PicassoProvider;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.Utils.VolleySingleton;
import com.wm.taxidriver.activities.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: each test starts as a fresh install on a phone that has granted the
 * app's permissions and has GPS on, against stubs/backend (started by stubs/backend/up.sh).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the app's classes between tests: its process-wide singletons start
        // empty again, as in a new process.
        setStatic(LoginPreferences.class, "preferences", null);
        setStatic(VolleySingleton.class, "instance", null);
        AppData fresh = new AppData();
        for (Field f : AppData.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(AppData.getInstance(), f.get(fresh));
            }
        }
        // Robolectric doesn't create the manifest's providers; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until done holds (server answers arrive there), for at most 20 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Posts form parameters to the server, as the app's requests do, and returns its answer. */
    static String post(String api, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.rideapp.example/api/" + api).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** From now on the app's requests go through this network instead of the server's. */
    static void network(Network network) throws Exception {
        RequestQueue queue = new RequestQueue(new NoCache(), network);
        queue.start();
        Field f = VolleySingleton.class.getDeclaredField("requestQueue");
        f.setAccessible(true);
        f.set(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()), queue);
    }

    /** Signs in through the sign-in screen and returns it once the profile is stored. */
    protected LoginActivity signIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        await(() -> !LoginPreferences.getActiveInstance(app).getAccessToken().isEmpty());
        return login;
    }

    /** Driver 1 of stubs/backend/data.json, signed in and past ConfirmProfile. */
    protected void signedIn() {
        signIn("912345678", "driver123");
        LoginPreferences.getActiveInstance(app).setIsLoggedIn(true);
    }
}
