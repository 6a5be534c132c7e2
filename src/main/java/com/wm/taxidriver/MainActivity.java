/*
 * Hosts the driver's main screen, a navigation drawer around a fragment container. onCreate keeps
 * the screen on and stores itself in the static activity field. It then fills the drawer header
 * from LoginPreferences and picks the first fragment. With an empty stored type it shows
 * HomeFragment; otherwise it posts to the booking-details endpoint, stores the result in AppData
 * and routes on the type. Drawer items open ContainerActivity with a "Type" extra, and logout
 * posts to the logout endpoint before clearing the stored login.
 */
package com.wm.taxidriver;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.Utils.ProgressD;
import com.wm.taxidriver.Utils.VolleySingleton;
import com.wm.taxidriver.activities.ContainerActivity;
import com.wm.taxidriver.fragments.HomeFragment;
import com.wm.taxidriver.fragments.UserLocationFragment;
import com.wm.taxidriver.response.BookingDetailResponse;
import com.wm.taxidriver.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in setupDrawer and read by back handling and drawer item selection, so setupDrawer must
     * run before either can fire.
     */
    private DrawerLayout drawer;
    MainActivity context;
    /**
     * Assigned in onCreate to the newest instance; the booking request's progress dialog,
     * parameters, toast and fragment switch all go through this field rather than the enclosing
     * instance.
     */
    public static MainActivity activity;
    /**
     * Read once in setHomeView and read again by UpdateViews after the booking response arrives,
     * so both see the same value.
     */
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        activity = this;


        // setupDrawer runs before setHomeView so the drawer field is non-null before any fragment
        // is shown or a back press is handled.
        setupDrawer();
        setHomeView();
        gpsStatusReciever();

    }

    private void setHomeView() {
        type = LoginPreferences.getActiveInstance(context).getType();
        // An empty type means no booking state is stored and the home fragment is shown directly.
        // equals is called on the value, so getType must not return null.
        if (type.equals("")) {
            homeFragment();
        } else {
            getBookingData();
        }
    }

    private void getBookingData() {
        // The progress dialog is shown before the request is queued and dismissed in both the
        // success and error listeners.
        ProgressD progressD = ProgressD.show(activity, getString(R.string.connecting), true);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.ride-backend.example/api/api_booking_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                progressD.dismiss();
                Log.e("Response---", result);
                BookingDetailResponse response = new Gson().fromJson(result, BookingDetailResponse.class);
                // If error is false but result is null, nothing is stored and no fragment is set,
                // so the container stays empty after the dialog closes.
                if (!response.error) {
                    if (response.result != null) {
                        AppData.getInstance().setNotificationData(response.result);
                        // UpdateViews runs only after the booking data is in AppData, so the
                        // fragment it opens can read it.
                        UpdateViews();
                    }
                } else {
                    Toast.makeText(MainActivity.activity, "Something Went Wrong...", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressD.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // For a POST, Volley sends these as form fields. The values are read from
                // LoginPreferences when the request is built, not when getBookingData was called.
                params.put("user_id", LoginPreferences.getActiveInstance(context).getId());
                params.put("booking_id", LoginPreferences.getActiveInstance(activity).getBookingId());
                params.put("access_token", LoginPreferences.getActiveInstance(context).getAccessToken());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void UpdateViews() {
        // An empty type skips routing entirely. "BOOKING_ACCEPT", "START_TRIP" and
        // "REACHED_LOCATION" all open UserLocationFragment; any other non-empty string falls to
        // the default and shows HomeFragment.
        if (!TextUtils.isEmpty(type)) {
            Log.e("Type---", type);
            switch (type) {
                case "BOOKING_ACCEPT":
                    CommonMethod.setFragment(new UserLocationFragment(), true, activity, R.id.container);
                    break;

                case "START_TRIP":
                    CommonMethod.setFragment(new UserLocationFragment(), true, activity, R.id.container);
                    break;

                case "REACHED_LOCATION":
                    CommonMethod.setFragment(new UserLocationFragment(), true, activity, R.id.container);
                    break;

                default:
                    homeFragment();
                    break;

            }
        }
    }


    // Method : GPS Status ......
    private void gpsStatusReciever() {
        // Each broadcast whose action is "com.wm.taxidriver" shows the GPS message. The callback's
        // context parameter shadows the activity's field.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CommonMethod.showMessage(context, getString(R.string.gps_txt));
            }
        }, new IntentFilter("com.wm.taxidriver"));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("SetTextI18n")
    private void setupDrawer() {
        drawer = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        final ImageView menu = findViewById(R.id.nav_button);

        menu.setOnClickListener(v -> {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        ImageView imageView = navigationView.getHeaderView(0).findViewById(R.id.image);
        RatingBar ratingBar = navigationView.getHeaderView(0).findViewById(R.id.rating);
        TextView name = navigationView.getHeaderView(0).findViewById(R.id.name);
        TextView status = navigationView.getHeaderView(0).findViewById(R.id.tv_status);

        // A stored rating of "0" is overwritten with "5" in preferences before display, so the
        // header never shows zero stars.
        if (LoginPreferences.getActiveInstance(context).getRating().equals("0"))
            LoginPreferences.getActiveInstance(context).setRating("5");

        // The rating is parsed as a float and cast to int, which truncates, e.g. "4.7" becomes 4
        // stars. A non-numeric stored value throws NumberFormatException here.
        ratingBar.setRating((int) Float.parseFloat(LoginPreferences.getActiveInstance(context).getRating()));
        name.setText(LoginPreferences.getActiveInstance(context).getFullname());
        CommonMethod.loadImage(LoginPreferences.getActiveInstance(context).getUserImage(), imageView);

        // Only the exact string "1" shows Approved; any other stored status, including empty,
        // shows Un Approved.
        if (LoginPreferences.getActiveInstance(context).getStatus().equals("1")) {
            status.setText(getString(R.string.status) + " Approved");
        } else {
            status.setText(getString(R.string.status) + " Un Approved");
        }
    }

    // Method : Home Fragment...
    private void homeFragment() {
        CommonMethod.setFragment(new HomeFragment(), true, context, R.id.container);
    }


    // ............... On Back Button Clicked............
    @Override
    public void onBackPressed() {
        performBackClick();
    }

    private void performBackClick() {
        // Back presses close an open drawer first. With an empty fragment back stack, they ask
        // before calling finishAffinity, which finishes this activity and those below it in the
        // task. Otherwise they pop the back stack.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.exit_application))
                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> finishAffinity())
                    .setNegativeButton(getString(R.string.no), null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Home and logout stay in this activity. History, settings, help and terms each start
        // ContainerActivity with a "Type" string naming the section.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            homeFragment();
        } else if (id == R.id.nav_history) {
            startActivity(new Intent(context, ContainerActivity.class).putExtra("Type", "History"));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(context, ContainerActivity.class).putExtra("Type", "Settings"));
        } else if (id == R.id.nav_help) {
            startActivity(new Intent(context, ContainerActivity.class).putExtra("Type", "Support"));
        } else if (id == R.id.nav_terms_condition) {
            startActivity(new Intent(context, ContainerActivity.class).putExtra("Type", "Terms & Conditions"));
        } else if (id == R.id.nav_logout) {
            showLogoutDialog();
        }
        // The drawer is closed whichever item was picked, and returning true marks the item as
        // selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showLogoutDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.sure_to_logout));
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            // Offline, only a message is shown and the dialog is left open so the driver can
            // retry. The dismiss comes after the request is queued.
            if (CommonMethod.isOnline(context)) {
                callLogoutApi();
                dialog.dismiss();
            } else {
                CommonMethod.showMessage(context, getString(R.string.no_internet_connection));
            }
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void callLogoutApi() {
        // The progress dialog is dismissed in both listeners before the response is parsed or the
        // error is reported.
        ProgressD progressDialog = ProgressD.show(context, getString(R.string.connecting), true);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.ride-backend.example/api/api_logout", result -> {

            progressDialog.dismiss();
            Log.e("Response---", result);

            CommonResponse response = new Gson().fromJson(result, CommonResponse.class);

            // The server's message is shown in both branches, but only a response with error false
            // clears the stored login through logOut.
            if (!response.error) {
                LoginPreferences.getActiveInstance(context).logOut();
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // This endpoint takes the user id under the key "id", while the booking-details
                // request sends it as "user_id".
                params.put("id", LoginPreferences.getActiveInstance(context).getId());
                params.put("access_token", LoginPreferences.getActiveInstance(context).getAccessToken());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
