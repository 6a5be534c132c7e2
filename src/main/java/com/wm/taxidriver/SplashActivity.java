/*
 * Runs the launch sequence. It sets portrait, fullscreen and the display language, and stores a
 * push token if none is kept. It then gathers runtime permissions, makes sure GPS is on, waits,
 * and opens the next screen. Control moves through callbacks: onCreate calls
 * checkAndRequestPermissions, whose answer arrives in onRequestPermissionsResult, and both paths
 * lead to checkGPS. checkGPS either starts the delay in makeSplash or calls enableLocation, whose
 * settings dialog answers in onActivityResult. The thread field links makeSplash to onStop, which
 * cuts the wait short, and LoginPreferences supplies the language, the token and the login flag.
 */
package com.wm.taxidriver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.iid.FirebaseInstanceId;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.activities.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry screen. It locks the screen to portrait and fullscreen and applies the stored or system
 * language. It then asks for location, storage and camera permissions and makes sure GPS is on.
 * After a fixed delay it opens MainActivity when logged in, and LoginActivity otherwise.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Length of the wait in makeSplash, in milliseconds: 3000 gives three seconds before
     * navigation.
     */
    int SPLASH_SCREEN_TIME_IN_MILLIS = 3000;
    /**
     * Set to this activity in onCreate; it is later cast to Activity to start the settings
     * resolution, so it must stay an Activity.
     */
    Context context;
    /**
     * Holds the thread most recently started by makeSplash so onStop can interrupt it; each
     * makeSplash call replaces it.
     */
    Thread thread;
    /**
     * Request code for the location settings dialog; onActivityResult reacts only to this value.
     */
    static final int REQUEST_LOCATION = 199;

    /**
     * Panel with the GPS button, shown when the user cancels the settings dialog and hidden again
     * when the button is pressed.
     */
    private LinearLayout location_layout;
    String TAG = this.getClass().getSimpleName();
    /**
     * Request code shared by the permission request and the switch in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Static handle to the most recently created splash, assigned in onCreate; the annotation
     * silences the lint warning about a static Activity field.
     */
    @SuppressLint("StaticFieldLeak")
    public static SplashActivity splashActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws once the window
        // has content, so these window calls come before the layout is set.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //enable full screen
        setContentView(R.layout.splash);

        context = this;
        splashActivity = this;

        // System language as the fallback, such as en on an English device.
        String language = getResources().getConfiguration().locale.getLanguage();
        // A non-empty stored locale code wins; with an empty one, as on a first launch, the system
        // language from the line above is used.
        String lang = !TextUtils.isEmpty(LoginPreferences.getActiveInstance(context).getLocaleCode()) ?
                LoginPreferences.getActiveInstance(context).getLocaleCode() : language;

        CommonMethod.setLanguage(SplashActivity.this, lang);

        location_layout = findViewById(R.id.location_layout);
        Button onGPS = findViewById(R.id.onGPS);
        // Hides the panel and runs the settings check again, so the user can retry after
        // cancelling the dialog.
        onGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                location_layout.setVisibility(View.GONE);
                enableLocation();
            }
        });

        // A stored token is kept; only when the stored value is empty is one read from Firebase
        // and saved.
        if (TextUtils.isEmpty(LoginPreferences.getActiveInstance(context).getDeviceToken())) {
            LoginPreferences.getActiveInstance(context).setDeviceToken(FirebaseInstanceId.getInstance().getToken());
        }

        // Logs only whether a token is present, never its value.
        Log.e("Device Token--", TextUtils.isEmpty(LoginPreferences.getActiveInstance(context).getDeviceToken())
                ? "not set" : "set");


        // Runtime permissions exist from API 23; older versions grant them at install, so GPS is
        // checked at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When anything is missing, a request is sent and false is returned, so checkGPS waits
            // for onRequestPermissionsResult.
            if (checkAndRequestPermissions()) {
                checkGPS();
            }
        } else {
            checkGPS();
        }
    }

    /**
     * Reached once permissions are settled. It asks LocationManager whether the GPS provider is
     * on; if so the delay starts directly, otherwise enableLocation asks the user to switch it on.
     */
    public void checkGPS() {
        LocationManager locationManager = (LocationManager) SplashActivity.this
                .getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider counts, so a device with network location alone still goes to
        // enableLocation.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            enableLocation();
        } else
            makeSplash();
    }


    /**
     * Builds a fresh Play services client on each call, connects it, and asks the settings API
     * whether a high-accuracy request can be served. The answer comes back asynchronously in the
     * callback below, which disconnects the client and routes on the status code. A failed
     * connection only shows a toast with its message.
     */
    private void enableLocation() {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Toast.makeText(context, connectionResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }).build();
        googleApiClient.connect();

        // The request describes what the settings check must allow: high accuracy, which needs
        // GPS, with a 30000 ms interval and a 5000 ms fastest interval.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Marks location as required to continue, which changes the wording of the settings
        // dialog.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                     @SuppressLint("LongLogTag")
                                     @Override
                                     public void onResult(@NonNull LocationSettingsResult result) {
                                         final Status status = result.getStatus();
                                         // The client serves this one check, so it is released as
                                         // soon as the result arrives.
                                         googleApiClient.disconnect();

                                         // SUCCESS (GPS turned on elsewhere) goes on to the delay,
                                         // and RESOLUTION_REQUIRED shows the dialog; other status
                                         // codes leave the screen as it is.
                                         if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                                             makeSplash();
                                         } else if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                             try {
                                                 // context is this activity, so the dialog's answer
                                                 // returns to onActivityResult with REQUEST_LOCATION.
                                                 status.startResolutionForResult((Activity) context, REQUEST_LOCATION);
                                             } catch (IntentSender.SendIntentException e) {
                                                 // A failed launch is only logged; the screen then
                                                 // stays without navigating.
                                                 Log.e("LocationSettingsResult--", e.getMessage());
                                             }
                                         }
                                     }
                                 }
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED means the user refused, so the layout with the GPS
        // button is shown to ask again. Any other code goes on to the delay.
        if (requestCode == REQUEST_LOCATION) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    location_layout.setVisibility(View.VISIBLE);
                    break;
                default:
                    makeSplash();
                    break;
            }
        }
    }


    /**
     * Returns true only when all four permissions are already granted. Otherwise it collects just
     * the missing ones, requests them in one call and returns false; with only CAMERA denied, for
     * example, the request holds just CAMERA. The dialog's OK button calls it again, and its
     * return value is then ignored because the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int CAMERA = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (CAMERA != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // The array is sized to the list, one entry per missing permission.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    /**
     * Handles the answer to the request above. Permissions left out of the request were already
     * granted, so the map starts with all four as granted and is then overwritten with the actual
     * results. For example, a request for CAMERA alone, answered granted, leaves all four granted
     * and goes on to checkGPS. Any denial leads to either a re-ask dialog or the app settings
     * screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("msg", "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all permissions
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays, so index i pairs a name
                    // with its result.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all permissions
                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            ) {
                        Log.e("msg", "All Permissions granted");
                        checkGPS();
                    } // Check for ActivityCompat.shouldShowRequestPermissionRationale
                    else {
                        Log.e("msg", "Some permissions are not granted ask again ");
                        // The dialog shows when any of the four reports a rationale. A granted or
                        // permanently denied permission reports false, so only when none can be
                        // asked again does it go to the settings branch.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                ) {
                            // Only the positive button re-requests; Cancel closes the dialog and
                            // the screen stays without navigating.
                            showDialogOK(
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                            }
                                        }
                                    });
                        } else
                        {
                            //permission is denied (and never ask again is  checked)
                            //shouldShowRequestPermissionRationale will return false
                            finish();
                            // finish only schedules the close, so the toast and settings screen
                            // below still open.
                            Toast.makeText(this, "Please Enable All Permissions !", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package URI with this app's name makes the settings screen show
                            // this app's details page.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a fixed message with both buttons bound to the same listener, which tells them apart
     * by its which argument.
     */
    private void showDialogOK(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage("Permisions Required For This App")
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        // Finishing in onStop keeps the splash out of the back stack once another screen covers it
        // or the app goes to the background; a delay still running then ends without navigating.
        finish();
        // Interrupting wakes the sleep early; the thread then sees isFinishing as true and opens
        // nothing.
        if (thread != null) thread.interrupt();
        super.onStop();
    }

    /**
     * Waits on a background thread, then navigates, unless the splash was stopped (and finished)
     * during the wait.
     */
    public void makeSplash() {

        // The inner catch absorbs an interrupt, so the finally block always reaches the navigation
        // check, whether the sleep ran its full 3000 ms or was cut short by onStop. For example,
        // if the splash is stopped after 1000 ms, isFinishing is true and nothing opens.
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        sleep(SPLASH_SCREEN_TIME_IN_MILLIS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } finally {
                    if (isFinishing()) {
                        // Left during the delay: nothing opens.
                    } else if (LoginPreferences.getActiveInstance(context).getIsLoggedIn()) {
                        startIntent(MainActivity.class);
                    } else {
                        startIntent(LoginActivity.class);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Starts the given screen as the root of a new task: CLEAR_TASK with NEW_TASK removes the
     * splash and anything else in the task, so back does not return here.
     */
    private void startIntent(Class<?> activityClass) {
        Intent intent = new Intent(SplashActivity.this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Zero for both resources disables the transition animation; it must follow startActivity.
        overridePendingTransition(0, 0);
    }

}
