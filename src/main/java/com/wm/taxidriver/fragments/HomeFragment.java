/*
 * Runs a driver home screen with a map marker that follows the device, an online/offline switch
 * synced with the server, an SOS button and a pickup-request dialog. onCreateView wires the switch
 * before setting its stored state, requests the map asynchronously and opens the dialog or another
 * fragment when AppData says the screen came from a notification. Location arrives as broadcasts,
 * which the receiver registered in onResume and removed in onPause turns into marker moves, but
 * only once onMapReady has stored googleMap. The pickup dialog fetches a driving time on a worker
 * thread and posts it back to reach_time on the UI thread, and accepting it posts the booking and
 * opens UserLocationFragment. State is shared through the AppData singleton and LoginPreferences.
 */
package com.wm.taxidriver.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.TravelMode;
import com.wm.taxidriver.MainActivity;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.Constants;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.Utils.ProgressD;
import com.wm.taxidriver.Utils.VolleySingleton;
import com.wm.taxidriver.locationUtils.MyLocationService;
import com.wm.taxidriver.response.CommonResponse;
import com.wm.taxidriver.response.NotificationResponse;
import com.wm.taxidriver.response.OnOfflineResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements OnMapReadyCallback {
    private Context context;
    private View view;
    private SupportMapFragment supportMapFragment;
    private SwitchCompat online_switch;
    private TextView status,reach_time;
    @SuppressLint("StaticFieldLeak")
    public static HomeFragment homeFragment;
    private static final String TAG = "HomeFragment";
    private GoogleMap googleMap;
    private String android_id;
    /**
     * Read once when the fragment object is constructed, so this instance keeps the notification
     * data present at that moment, and showPickupRequest, getParams of acceptBooking and the
     * dialog all use that snapshot.
     */
    private NotificationResponse.Result notificationData = AppData.getInstance().getNotificationData();
    private Marker myMarker;
    private Geocoder geocoder;
    private View mapView;

    /**
     * Asks the geocoder for at most one result and only logs the first address line of the first
     * hit. Any exception, such as a geocoder I/O failure, is printed and swallowed, so callers see
     * no error.
     */
    private void setCurrentAddress(LatLng location) {
        try {
            List<Address> addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                String current_address = addresses.get(0).getAddressLine(0);
                String country_name = addresses.get(0).getCountryName();
                String city_name = addresses.get(0).getLocality();
                String short_country_name = addresses.get(0).getCountryCode();
                Log.e("Current Address-", "--" + current_address);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching, since the fragment manager attaches the
        // returned view itself.
        view = inflater.inflate(R.layout.home_fragment, container, false);

        context = getActivity();
        HomeFragment.homeFragment = HomeFragment.this;
        // Kept for setCurrentAddress; created from the activity at each view creation.
        geocoder = new Geocoder(getActivity());

        ImageView ivSOS = view.findViewById(R.id.ivsos);

        // Must run before setOnOffStatus, because it assigns online_switch and status, which
        // setOnOffStatus dereferences.
        setMyLayout();

        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        // requireNonNull throws if the layout has no child map fragment; the map's view is kept
        // for onMapReady, which searches inside it.
        mapView = Objects.requireNonNull(supportMapFragment).getView();
        supportMapFragment.getMapAsync(HomeFragment.this);
        // setMyLayout has just set the switch tag, so if this call changes the checked state, the
        // listener consumes the tag instead of calling the server.
        setOnOffStatus();

        // The flag is cleared as it is handled, so a rebuilt view does not show it again.
        if (AppData.getInstance().getIsfromNotification()) {
            AppData.getInstance().setIsfromNotification(false);
            // Only these two notification titles lead anywhere; any other value leaves the home
            // screen as it is.
            if (AppData.getInstance().getFROM().equals("New Booking Request")) {
                showPickupRequest();
            } else if (AppData.getInstance().getFROM().equals("Destination Changed")) {
                CommonMethod.setFragment(new UserLocationFragment(), true, MainActivity.activity, R.id.container);
            }
        }

        // Any exception thrown while building the SOS request, such as an unparsable stored
        // coordinate, is printed here and no request is sent.
        ivSOS.setOnClickListener(v -> {
            try {
                sosApiCall();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        return view;

    }
    @SuppressLint("HardwareIds")
    private void sosApiCall()
    {
        // The stored latitude and longitude strings are parsed and turned into an address once, at
        // click time, and getParams later reuses that captured string.
        String currentAddressString=   CommonMethod.getCompleteAddressString(context, Double.valueOf(LoginPreferences.getActiveInstance(context).getLatitude()), Double.valueOf(LoginPreferences.getActiveInstance(context).getLongitude()));
        // Stored in a field because getParams, running later, reads it from there.
        android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        ProgressD progressDialog = ProgressD.show(context, context.getString(R.string.connecting), true);
        // The progress dialog is dismissed after parsing whether or not the JSON is valid, because
        // JSONException is caught before the dismiss. A message is shown only when the server
        // reports error false.
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.cabapp.example/api/api_sos", response -> {
            Log.e(TAG, "sosApiCall response is : -- " + response);

            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean error = jsonObject.getBoolean("error");
                String message = jsonObject.getString("message");

                if (!error) {
                    try {
                        CommonMethod.showAlert(message, getActivity());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            progressDialog.dismiss();

        }, error -> progressDialog.dismiss()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                Log.e(TAG, "id is : " + LoginPreferences.getActiveInstance(context).getId());
                Log.e(TAG, "currentAddressString is : " + LoginPreferences.getActiveInstance(getActivity()).getLatitude());

                Log.e(TAG, "currentAddressString is : " + LoginPreferences.getActiveInstance(getActivity()).getLatitude());
                Log.e(TAG, "currentAddressString is : " + currentAddressString);
                Log.e(TAG, "cur_time is : " + CommonMethod.getCurrentDateTime());
                map.put("user_id", LoginPreferences.getActiveInstance(getActivity()).getId());
                map.put("cur_lat", String.valueOf(LoginPreferences.getActiveInstance(getActivity()).getLatitude()));
                map.put("cur_lng", String.valueOf(LoginPreferences.getActiveInstance(getActivity()).getLongitude()));
                map.put("address",currentAddressString);
                map.put("cur_time", CommonMethod.getCurrentDateTime());
                map.put("device_type", Constants.DEVICE_TYPE);
                map.put("device_id", android_id);
                map.put("access_token", LoginPreferences.getActiveInstance(getActivity()).getAccessToken());

                return map;
            }
        };
        // An initial timeout of zero, with the default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public void onResume() {
        // Forwards the lifecycle call to the child map fragment, as do onLowMemory, onPause and
        // onDestroy.
        supportMapFragment.onResume();
        // Registered before the service is started, so broadcasts the service sends once it runs
        // reach this receiver.
        context.registerReceiver(locationReciever, location_filter);
        // Started on every resume; starting a service that is already running just delivers
        // another start command to it.
        Objects.requireNonNull(getActivity()).startService(new Intent(getActivity(), MyLocationService.class));
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        supportMapFragment.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        // Unregistered here as onResume registers it, so each return to the screen registers it
        // once again.
        context.unregisterReceiver(locationReciever);
        supportMapFragment.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        supportMapFragment.onDestroy();
        super.onDestroy();
    }

    /**
     * Any stored value other than "0" counts as online, for example "1" gives the online text and
     * a checked switch. setChecked fires the change listener only when the state really changes.
     */
    private void setOnOffStatus() {
        if (LoginPreferences.getActiveInstance(context).getOnlineStatus().equals("0")) {
            online_switch.setChecked(false);
            status.setText(getString(R.string.offline));
        } else {
            status.setText(getString(R.string.online));
            online_switch.setChecked(true);
        }
    }

    /**
     * The switch tag is a one-shot flag meaning the next checked change came from code and must
     * not reach the server. A touch clears it first, so only changes made by the driver call the
     * API. With no connection at creation time, no listeners are attached and toggling never calls
     * the server for this view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setMyLayout() {
        online_switch = view.findViewById(R.id.online_switch);
        status = view.findViewById(R.id.status);
        // Starts unchecked, so that setOnOffStatus turning it on is a real change that fires and
        // consumes the tag.
        online_switch.setChecked(false);

        if (CommonMethod.isOnline(context)) {
            online_switch.setTag("TAG");
            online_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // A programmatic change: the tag is consumed and the call skipped.
                if (online_switch.getTag() != null) {
                    online_switch.setTag(null);
                    return;
                }
                callOnLineOfflineApi();
            });

            online_switch.setOnTouchListener((v, event) -> {
                // Returning false lets the switch still handle the touch and toggle.
                online_switch.setTag(null);
                return false;
            });
        } else {
            CommonMethod.showAlert(getString(R.string.no_internet_connection), context);
        }

    }

    @SuppressLint("MissingPermission")
    private void setCurrentLocation(LatLng latLng) {
        if (myMarker != null) {

            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            Location newLocation = new Location("new_location");
            newLocation.setLatitude(latLng.latitude);
            newLocation.setLongitude(latLng.longitude);
            Location oldLocation = new Location("old_location");
            oldLocation.setLatitude(myMarker.getPosition().latitude);
            oldLocation.setLongitude(myMarker.getPosition().longitude);
            // Degrees east of true north from the old position to the new one, in the range -180
            // to 180, later used as the rotation of the flat marker.
            float bearingTo = oldLocation.bearingTo(newLocation);
            Log.e("bearing", "--" + bearingTo);
            double distance = oldLocation.distanceTo(newLocation);

            Log.e("Distance--", ":" + distance);
            // Filters small jitter: a 2.5 m move leaves the marker where it is and rotated as
            // before, and only the camera follows.
            if (distance > 3) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                animateCar(latLng, bearingTo);
            } else {
                myMarker.setRotation(myMarker.getRotation());
            }

            // If the new point lies outside the visible region at this instant, the camera jumps
            // to it without animation.
            if (!googleMap.getProjection().getVisibleRegion().latLngBounds.contains(latLng)) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }

            // Replaced on every fix, so the button always zooms to the latest position captured
            // here.
            view.findViewById(R.id.my_location).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The GPS alert does not stop the zoom below; the camera still moves to the
                    // last known point.
                    if (!CommonMethod.isLocationEnabled(context)) {
                        CommonMethod.showAlert(getString(R.string.gps_alert), context);
                    }

                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                }
            });
        } else {
            // The order of checks matters: a type string holding both digits, such as "16", gets
            // the taxi icon because "6" is tested first; a type with neither gets the van icon.
            if (LoginPreferences.getActiveInstance(getActivity()).getDriver_type().contains("6")) {
                myMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng).title("Current Location").icon(
                                BitmapDescriptorFactory
                                        .fromResource(R.drawable.normaltaxinew)));
                // A flat marker lies on the map surface, so its rotation is a compass bearing
                // rather than relative to the screen.
                myMarker.setFlat(true);
            } else if (LoginPreferences.getActiveInstance(getActivity()).getDriver_type().contains("1")) {
                myMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng).title("Current Location").icon(
                                BitmapDescriptorFactory
                                        .fromResource(R.drawable.carnew)));
                myMarker.setFlat(true);
            } else {
                myMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng).title("Current Location")
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.van_carnew)));
                myMarker.setFlat(true);
            }
        }

    }

    /**
     * Moves the marker from its current position to the destination over 300 ms with linear
     * timing. Each frame sets the interpolated position and the bearing as rotation, and any
     * exception in a frame is printed and that frame skipped.
     */
    private void animateCar(final LatLng destination, final float bearingTo) {
        // Captured once, so the path runs from where the marker stood when this animation began.
        final LatLng start = myMarker.getPosition() ;
        final LatLng end = new LatLng(destination.latitude, destination.longitude);

        final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            try {
                float v = valueAnimator1.getAnimatedFraction();
                LatLng newPosition = latLngInterpolator.interpolate(v, start, end);
                myMarker.setPosition(newPosition);
                myMarker.setFlat(true);
                // A centred anchor makes the rotation pivot on the middle of the icon.
                myMarker.setAnchor(0.5f, 0.5f);
                myMarker.setRotation(bearingTo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        valueAnimator.start();
    }

    private interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Plain linear blend: from latitude 10 to 20 at fraction 0.25 gives 12.5.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    // Example: from 179 to -179 the raw delta is -358 and becomes +2, so at
                    // fraction 0.5 the longitude is 180, which LatLng normalises to -180.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

    /**
     * Only intents whose action is exactly this string reach the receiver below.
     */
    private IntentFilter location_filter = new IntentFilter("LOCATION RECEIVER");
    private BroadcastReceiver locationReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0.0, so such a broadcast moves the marker to latitude 0,
            // longitude 0.
            double lat = intent.getDoubleExtra("lat", 0.0);
            double lng = intent.getDoubleExtra("lng", 0.0);
            // Broadcasts that arrive before onMapReady are dropped, not queued.
            if (googleMap != null) {
                setCurrentLocation(new LatLng(lat, lng));
            }
        }
    };

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(final GoogleMap map) {
        // From this point, location broadcasts update the map.
        googleMap = map;
        // Padding in pixels for left, top, right and bottom; it shifts the camera centre and the
        // built-in controls away from those edges.
        map.setPadding(30, 0, 210, 210);

        CommonMethod.uberMapStyle(context, googleMap);


        // Everything below runs only when AppData holds a position; otherwise the camera and the
        // built-in controls keep their defaults.
        if (AppData.getInstance().getLatLng() != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AppData.getInstance().getLatLng(), 17));
            if (AppData.getInstance().getIsfromNotification()) {
                AppData.getInstance().setIsfromNotification(false);
            }

            // The built-in my-location layer is off; the marker from setCurrentLocation shows the
            // position instead.
            googleMap.setMyLocationEnabled(false);
            // Looks up the view with id 1 inside the map's view, goes to its parent and finds the
            // view with id 2 there; it is hidden when present.
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
           if (locationButton!=null) {
               locationButton.setVisibility(View.GONE);
           }
           View locationCompassButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("5"));
           if (locationCompassButton!=null) {
               // The cast assumes a RelativeLayout parent; the view is pinned to the top with a
               // 150 px top margin and a 30 px right margin.
               RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationCompassButton.getLayoutParams();
               layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
               layoutParams.setMargins(0, 150, 30, 0);
           }
        }
    }

    /**
     * Sends the driver id and token, and the server returns the new state. Result 0 stores and
     * shows offline and any other result shows and stores online. A refusal or network failure
     * restores the switch from the stored status. Every path sets the tag first, so the setChecked
     * here never calls this method again.
     */
    private void callOnLineOfflineApi() {
        ProgressD progressDialog = ProgressD.show(context, getString(R.string.connecting), true);
        StringRequest request = new StringRequest(
                Request.Method.POST, "https://www.cabapp.example/api/api_offline_online",
                response -> {
                    progressDialog.dismiss();
                    Log.e("Response---", response);
                    OnOfflineResponse onOfflineResponse = new Gson().fromJson(response, OnOfflineResponse.class);
                    if (!onOfflineResponse.error) {
                        // If the switch already matches the result, setChecked fires nothing and
                        // the tag stays set until the next touch clears it.
                        online_switch.setTag("TAG");
                        if (onOfflineResponse.result == 0) {
                            LoginPreferences.getActiveInstance(context).setOnlineStatus(String.valueOf(onOfflineResponse.result));
                            status.setText(getString(R.string.offline));

                            online_switch.setChecked(false);
                        } else {
                            online_switch.setChecked(true);
                            status.setText(getString(R.string.online));
                            LoginPreferences.getActiveInstance(context).setOnlineStatus(String.valueOf(onOfflineResponse.result));
                        }

                    } else {
                        Toast.makeText(context, onOfflineResponse.message, Toast.LENGTH_SHORT).show();
                        // Refused: the switch goes back to the stored status, without a new call.
                        online_switch.setTag("TAG");
                        setOnOffStatus();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    Log.e("VolleyError-", error.toString());
                    Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    online_switch.setTag("TAG");
                    setOnOffStatus();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", LoginPreferences.getActiveInstance(context).getId());
                map.put("access_token", LoginPreferences.getActiveInstance(context).getAccessToken());
                return map;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Shows a non-cancelable dialog built from notificationData with the rider's rating, photo,
     * name and booking time. Accept opens acceptBooking and reject only closes the dialog, and a
     * timer closes it after NOTIFICATION_CANCEL_TIME. It then starts a worker thread that fills
     * reach_time with the driving time.
     */
    private void showPickupRequest() {

        AppData.getInstance().setFromOutSide(false);
        // The ViewGroup is only used for layout parameters during inflation; attach is false, so
        // the view is not added to it.
        final ViewGroup viewGroup = view.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.pickup_request_dialog, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // After this, back presses and outside touches do not close the dialog; only the buttons
        // and the timer do.
        alertDialog.setCancelable(false);

        ImageView image = dialogView.findViewById(R.id.image);
        TextView name = dialogView.findViewById(R.id.name);
        TextView time = dialogView.findViewById(R.id.time);
        // Stored in a field because getDistance, on another thread, writes the travel time into
        // it.
        reach_time = dialogView.findViewById(R.id.reach_time);
        RatingBar rating = dialogView.findViewById(R.id.rating);

        // Parsed only when present; an empty rating leaves the bar at its default.
        if (!TextUtils.isEmpty(notificationData.rating)) {
            rating.setRating(Float.parseFloat(notificationData.rating));
        }

        String userImage = notificationData.users.userImage.trim();
        // A value containing "https:" is used as it is; anything else is treated as a path and
        // prefixed with the server base address.
        CommonMethod.loadImage(userImage.contains("https:") ? userImage : "https://www.cabapp.example/" + notificationData.users.userImage.trim(), image);
        name.setText(notificationData.users.name);

        // An hour of 24 shows as 00, e.g. "24:30" shows as "00:30".
        time.setText(notificationData.timeOfBooking.replaceFirst("^24", "00"));
        dialogView.findViewById(R.id.accept).setOnClickListener(v -> {
            // Cleared before the accept request is sent.
            AppData.getInstance().setIsOngoing(false);
            alertDialog.dismiss();
            acceptBooking();
        });
        dialogView.findViewById(R.id.reject).setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        // The Handler binds to the looper of the thread that runs this code, the main thread here.
        // When it fires it dismisses the dialog, which does nothing if it is already closed, and
        // still clears notifications and the ongoing flag, even after an accept. Exceptions, for
        // example when the activity is gone, are printed and swallowed.
        new Handler().postDelayed(() -> {
            try {
                alertDialog.dismiss();
                CommonMethod.clearNotifications(MainActivity.activity);
                AppData.getInstance().setIsOngoing(false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }, Constants.NOTIFICATION_CANCEL_TIME);

        // The origin comes from the AppData position when set, otherwise from the stored
        // preference strings.
        double lat1 = 0;
        double lng1 = 0;

        if (AppData.getInstance().getLatLng() != null) {
            lat1 = AppData.getInstance().getLatLng().latitude;
            lng1=AppData.getInstance().getLatLng().longitude;
        } else {
            lat1 = Double.parseDouble(LoginPreferences.getActiveInstance(context).getLatitude());
            lng1 = Double.parseDouble(LoginPreferences.getActiveInstance(context).getLongitude());
        }
        // Effectively final copies, needed because the lambda below captures them.
        double finalLat = lat1;
        double finalLng = lng1;

        // The directions lookup runs only when the pickup latitude is present; the longitude is
        // then parsed without its own check.
        if (!TextUtils.isEmpty(notificationData.sLat)) {
            double lat2 = Double.parseDouble(notificationData.sLat);
            double lng2 = Double.parseDouble(notificationData.sLng);

            // Run on a new thread because await blocks on a network call, which Android does not
            // allow on the main thread.
            new Thread(() -> getDistance(new com.google.maps.model.LatLng(finalLat, finalLng), new com.google.maps.model.LatLng(lat2, lng2))).start();


        }
    }

    /**
     * Great-circle distance by the spherical law of cosines, converted to statute miles: the angle
     * in degrees times 60 nautical miles times 1.1515. Two points one degree of latitude apart on
     * the same meridian give 60 × 1.1515 ≈ 69.09.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;

        return dist;
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }


    /**
     * Runs on a worker thread: it asks the Directions API for a driving route with the key from
     * resources and stores the first leg of the first route in AppData. The distance goes in as
     * kilometres (2500 m gives "2.5") and the time as readable text, which is then shown in
     * reach_time on the UI thread. Any exception is printed and swallowed, leaving the text
     * unchanged.
     */
    private void getDistance(com.google.maps.model.LatLng latLng1, com.google.maps.model.LatLng latLng2) {
        try {
            Log.e(TAG,"-getDistance-");
            GeoApiContext context = new GeoApiContext.Builder()
                    .apiKey(getString(R.string.google_maps_key))
                    .build();

            DirectionsResult req = DirectionsApi.newRequest(context)
                    .mode(TravelMode.DRIVING)
                    .origin(latLng1)
                    .destination(latLng2).await();
            // Releases the context's resources once the blocking request has returned.
            context.shutdown();
            if (req == null) {
                return;
            }
            // An empty routes array throws an index exception here, which the catch below absorbs.
            com.google.maps.model.DirectionsRoute routes=req.routes[0];
            if (routes==null){
                return;
            }
            double distances = req.routes[0].legs[0].distance.inMeters;
            double kilometer = distances / 1000;
            AppData.getInstance().setDistance(String.valueOf(kilometer));
            AppData.getInstance().setTime(req.routes[0].legs[0].duration.humanReadable);
            Log.e(TAG,"-Time-"+AppData.getInstance().getTime());
            // If the fragment has been detached, getActivity returns null, requireNonNull throws
            // and the catch swallows it.
            Objects.requireNonNull(getActivity()).runOnUiThread(() -> reach_time.setText(AppData.getInstance().getTime()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the driver id, booking id and token. On success it clears notifications, stores the
     * type "BOOKING_ACCEPT" and opens UserLocationFragment, and on a refusal it shows the server
     * message. A network failure only shows a generic toast, and the dialog stays closed in all
     * cases.
     */
    private void acceptBooking() {
        ProgressD progressDialog = ProgressD.show(context, getString(R.string.connecting), true);
        StringRequest request = new StringRequest(
                Request.Method.POST, "https://www.cabapp.example/api/api_accept_booking",

                response -> {
                    progressDialog.dismiss();
                    Log.e("Response---", response);
                    CommonResponse commonResponse = new Gson().fromJson(response, CommonResponse.class);
                    if (!commonResponse.error) {
                        CommonMethod.clearNotifications(MainActivity.activity);
                        LoginPreferences.getActiveInstance(context).setType("BOOKING_ACCEPT");
                        CommonMethod.setFragment(new UserLocationFragment(), true, MainActivity.activity, R.id.container);
                    } else {
                        Toast.makeText(context, commonResponse.message, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The booking id comes from the snapshot taken when the fragment was constructed,
                // read when Volley builds the body.
                String booking_id = String.valueOf(notificationData.id);

                Map<String, String> map = new HashMap<>();
                map.put("driver_id", LoginPreferences.getActiveInstance(context).getId());
                map.put("booking_id", booking_id);
                map.put("access_token", LoginPreferences.getActiveInstance(context).getAccessToken());
                return map;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

}
