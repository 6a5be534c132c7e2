/*
 * Shows a driver's accepted booking on a map and moves it through arriving at pickup, starting the
 * trip and ending it. onCreateView asks for the map asynchronously. onMapReady then fills in the
 * rider details from the notification data held in AppData, places the pickup marker and calls
 * showStartTrip, which restores the stage from the trip type stored in LoginPreferences and wires
 * the single trip button. While the screen is resumed, location broadcasts move the driver's car
 * marker. Each button press posts to a trip endpoint through Volley; on success the stored type
 * and the button label advance, and ending the trip leads to the rating screen.
 */
package com.wm.taxidriver.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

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
import com.wm.taxidriver.MainActivity;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.Utils.ProgressD;
import com.wm.taxidriver.Utils.VolleySingleton;
import com.wm.taxidriver.activities.RatingActivity;
import com.wm.taxidriver.locationUtils.DrawPath;
import com.wm.taxidriver.locationUtils.MyLocationService;
import com.wm.taxidriver.response.EndTripResponse;
import com.wm.taxidriver.response.NotificationResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UserLocationFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Set in onCreateView to the most recently created instance; a static reference to a Fragment
     * holds on to its Context, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    public static UserLocationFragment userLocationFragment;
    public static final String TAG = "UserLocationFragment";
    public GoogleMap googleMap;
    public Context context;

    public Marker usermarker;
    private TextView pickup_location, pick_status, eta, pickup_text_header;
    private LinearLayout eta_layout;
    /**
     * Drop-off coordinates parsed in setUserLocation. They are static, so every instance shares
     * the last values parsed; they feed the drop route and the directions link once pickup is
     * past.
     */
    private static double destinationLAT, destinationLong;
    private Button btn_start_trip;
    public View view;

    /**
     * Captured once, when the fragment is constructed. If AppData holds no notification then,
     * setUserLocation throws on its first field read, and the catch in onMapReady swallows it, so
     * the screen gets no details, route or button.
     */
    private NotificationResponse.Result notificationData = AppData.getInstance().getNotificationData();
    /**
     * Cleared by the reach-location response, or when showStartTrip restores REACHED_LOCATION or
     * START_TRIP; showMapFromLocation is its only reader.
     */
    private boolean isFirstTime = true;
    /**
     * Holds the notification's source (pickup) coordinates. They place the user marker and the
     * pickup route leg.
     */
    private double userCurrentLat;
    private double userCurrentLong;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_location_fragment, container, false);
        context = getActivity();
        userLocationFragment = this;
        // The map lives in a child fragment; requireNonNull makes a layout without mapFragment
        // fail here. mapView is kept so onMapReady and setUserLocation can look up the map's own
        // child views.
        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        mapView = Objects.requireNonNull(supportMapFragment).getView();
        // onMapReady runs later, and googleMap stays null until then, which the receiver and
        // setCurrentLocation both check.
        supportMapFragment.getMapAsync(this);
        return view;
    }

    /**
     * Only intents with this action reach locationReciever; it reads lat and lng extras, each
     * defaulting to 0.0 when absent.
     */
    private IntentFilter location_filter = new IntentFilter("LOCATION RECEIVER");

    private BroadcastReceiver locationReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            double lat = intent.getDoubleExtra("lat", 0.0);
            double lng = intent.getDoubleExtra("lng", 0.0);
            // Updates that arrive before the map is ready are dropped, not queued.
            if (googleMap != null) setCurrentLocation(lat, lng);
        }
    };

    @Override
    public void onResume() {
        supportMapFragment.onResume();
        context.registerReceiver(locationReciever, location_filter);
        // The location service is started on every resume. This class stops it only after a
        // successful end-trip call, so pausing the screen leaves it running.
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
     * Called only from onMapReady, so googleMap is set. Any missing field or parse failure throws
     * back to the catch in onMapReady, which skips everything after it here, including
     * showStartTrip.
     */
    @SuppressLint("MissingPermission")
    private void setUserLocation() {

        // Coordinates arrive as strings. Double.parseDouble throws NumberFormatException on empty
        // or non-numeric text and NullPointerException on null.
        destinationLAT = Double.parseDouble(notificationData.dLat);
        destinationLong = Double.parseDouble(notificationData.dLng);

        userCurrentLat = Double.parseDouble(notificationData.sLat);
        userCurrentLong = Double.parseDouble(notificationData.sLng);

        pickup_location = view.findViewById(R.id.pickup_location);
        pickup_location.setText(notificationData.source);

        ImageView user_image = view.findViewById(R.id.image);
        TextView name = view.findViewById(R.id.name);
        TextView time = view.findViewById(R.id.time);

        eta_layout = view.findViewById(R.id.eta_layout);
        eta = view.findViewById(R.id.eta);
        TextView eta_title = view.findViewById(R.id.eta_title);
        eta.setText(AppData.getInstance().getTime());

        String userImgUrl = notificationData.users.userImage.trim();
        // An image path without an https scheme is treated as relative to the server root and gets
        // a prefix; a full https URL is used as it is.
        if (!userImgUrl.contains("https:")) {
            userImgUrl = "https://www.rideapp.example/" + notificationData.users.userImage.trim();
        }
        Log.e("userImage", "userImage-" + userImgUrl);

        // A failed image load is only logged, so the name and booking time still show.
        try {
            CommonMethod.loadImageResized(userImgUrl, user_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        name.setText(notificationData.users.name);
        time.setText(notificationData.timeOfBooking);

        //Animate Camera
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userCurrentLat, userCurrentLong), 15f));

        // Kept in usermarker so the trip start can remove it. defaultMarker(30) tints the standard
        // pin to hue 30 on the 0–360 colour wheel.
        usermarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(userCurrentLat, userCurrentLong)));
        usermarker.setTitle("User");
        usermarker.showInfoWindow();
        usermarker.setAnchor(0.5f, 0.5f);
        usermarker.setDraggable(false);
        usermarker.setIcon(BitmapDescriptorFactory.defaultMarker(30));

        // If the map has no child with id 1, getParent is called on null and throws, which ends
        // setUserLocation inside the catch in onMapReady.
        View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        if (locationButton != null) {
            locationButton.setVisibility(View.GONE);
        }

        view.findViewById(R.id.get_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapFromLocation();
            }
        });

        showStartTrip();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap mMap) {
        googleMap = mMap;
        CommonMethod.uberMapStyle(context, mMap);
        try {
            mMap.setMyLocationEnabled(false);
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            if (locationButton != null) {
                locationButton.setVisibility(View.GONE);
            }
            View locationCompassButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("5"));

            if (locationCompassButton != null) {
                // The cast assumes the control sits in a RelativeLayout; the ALIGN_PARENT_TOP rule
                // is added to its existing params.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationCompassButton.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            setUserLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The driver's car marker. It is created on the first location update, moved on later ones,
     * and null until then.
     */
    private Marker myMarker;
    private SupportMapFragment supportMapFragment;
    private View mapView;

    @SuppressLint({"MissingPermission", "LongLogTag"})
    private void setCurrentLocation(double lat, double lng) {

        if (googleMap == null) return;
        final LatLng newLocation = new LatLng(lat, lng);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLocation, 17f));

        // The listener is replaced on every update, so the button recentres on the latest position
        // captured here. When GPS is off it shows the alert and still recentres.
        view.findViewById(R.id.my_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonMethod.isLocationEnabled(context)) {
                    CommonMethod.showAlert(getString(R.string.gps_alert), context);
                }
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLocation, 17f));
            }
        });

        if (myMarker != null) {
            Location newLoc = new Location("new_location");
            newLoc.setLatitude(lat);
            newLoc.setLongitude(lng);

            Location oldLoc = new Location("old_location");
            oldLoc.setLatitude(myMarker.getPosition().latitude);
            oldLoc.setLongitude(myMarker.getPosition().longitude);

            // bearingTo gives degrees east of true north, from -180 to 180; distanceTo gives
            // metres.
            float bearing = oldLoc.bearingTo(newLoc);
            Log.e("bearing", "#" + bearing);
            double distance = oldLoc.distanceTo(newLoc);
            Log.e("UserLocationFragment Distance", "#" + distance);
            if (distance > 4) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLocation, 17f));
                animateCar(newLocation, bearing);
            } else {
                myMarker.setRotation(myMarker.getRotation());
            }

            // Runs after either branch. It snaps the camera straight to the position when that
            // position lies outside the visible region.
            boolean contains = googleMap.getProjection().getVisibleRegion().latLngBounds.contains(newLocation);
            if (!contains) googleMap.moveCamera(CameraUpdateFactory.newLatLng(newLocation));

        } else {
            String driver_type = LoginPreferences.getActiveInstance(getActivity()).getDriver_type();
            // contains is a substring test, so a type holding both 6 and 1 takes the first branch,
            // and a type holding neither gets the van icon. A null driver type throws here.
            if (driver_type.contains("6")) {
                myMarker = googleMap.addMarker(new MarkerOptions()
                        .position(newLocation)
                        .title("Current Location")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.normaltaxinew)));
                myMarker.setFlat(true);
            } else if (driver_type.contains("1")) {
                myMarker = googleMap.addMarker(new MarkerOptions()
                        .position(newLocation)
                        .title("Current Location")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.carnew)));
                myMarker.setFlat(true);
            } else {
                myMarker = googleMap.addMarker(new MarkerOptions()
                        .position(newLocation)
                        .title("Current Location")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.van_carnew)));
                myMarker.setFlat(true);
            }
        }
    }

    /**
     * Slides myMarker from its current position to newLocation. Every frame sets the interpolated
     * position together with the final bearing, so the car faces its heading for the whole slide.
     * The caller must have created myMarker first.
     */
    private void animateCar(final LatLng newLocation, final float degree) {
        final LatLng startPosition = myMarker.getPosition();
        final LatLng endPosition = new LatLng(newLocation.latitude, newLocation.longitude);

        final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1); // Used 0 and 1 because we need to keep track of 0 to 1f
        valueAnimator.setDuration(300); // duration 300 ms
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A failure on one frame is only logged and doesn't stop the animator, so later
                // frames still run.
                try {
                    float v = animation.getAnimatedFraction();
                    LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                    myMarker.setPosition(newPosition);
                    myMarker.setFlat(true);
                    myMarker.setAnchor(0.5f, 0.5f);
                    myMarker.setRotation(degree);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Hops onto the UI thread so it can be called from any thread; it shows AppData's current time
     * value in the ETA field.
     */
    public void setDistance(final String text) {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eta.setText(AppData.getInstance().getTime());
            }
        });

    }

    /**
     * Feeds the position stored in AppData through setCurrentLocation, as a broadcast update
     * would. That part runs on the calling thread, not through runOnUiThread.
     */
    public void showDistance() {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String.valueOf(CommonMethod.roundTwoDecimals(LoginPreferences.getActiveInstance(getActivity()).getCurrentKm())).concat("Km");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        double currentLat = AppData.getInstance().getLatLng().latitude;
        double currentLng = AppData.getInstance().getLatLng().longitude;
        setCurrentLocation(currentLat, currentLng);
    }

    /**
     * Restores the trip stage from the type in LoginPreferences and wires the one button. Its
     * label picks the next call: the start_trip label starts the trip, the reached_location label
     * reports arrival, and any other label ends the trip.
     */
    private void showStartTrip() {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout start_trip_layout = view.findViewById(R.id.bottom_trip_layout);
                pick_status = view.findViewById(R.id.pick_status);
                btn_start_trip = view.findViewById(R.id.btn_start_trip);
                pickup_text_header = view.findViewById(R.id.pickup_text_header);

                start_trip_layout.setBackgroundColor(getResources().getColor(R.color.background_color));
                pick_status.setVisibility(View.VISIBLE);
                btn_start_trip.setVisibility(View.VISIBLE);

                btn_start_trip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Labels are compared with string resources, so within this screen the
                        // button text is the only record of the stage. The success handler in
                        // startEndTrip advances it.
                        if (btn_start_trip.getText().toString().equals(getString(R.string.start_trip))) {
                            // The pickup marker is removed on the tap itself, before the start
                            // call has succeeded.
                            if (usermarker != null) usermarker.remove();
                            startEndTrip("https://www.rideapp.example/api/api_start_trip");
                        } else if (btn_start_trip.getText().toString().equals(getString(R.string.reached_location))) {
                            startEndTrip("https://www.rideapp.example/api/api_reach_location");
                        } else {
                            Log.e("totalDistance KM--", "---" + LoginPreferences.getActiveInstance(getActivity()).getCurrentKm());
                            Log.e("LoginPreferences ", "TotalCurrentKm --" + LoginPreferences.getActiveInstance(getActivity()).getCurrentKm());
                            startEndTrip("https://www.rideapp.example/api/api_end_trip");
                        }
                    }
                });

                // A null type would throw in the switch. An empty string, as stored after a trip
                // ends, takes the default branch.
                String type = LoginPreferences.getActiveInstance(context).getType();

                switch (type) {
                    case "BOOKING_ACCEPT":
                        // Draws the route between pickup and the driver's AppData position. The
                        // last argument is no here and yes for the drop leg.
                        new DrawPath(context, userCurrentLat, userCurrentLong, AppData.getInstance().getLatLng().latitude, AppData.getInstance().getLatLng().longitude, googleMap, "no");
                        if (!TextUtils.isEmpty(notificationData.sLat)) {
                            final double destinationLat = Double.parseDouble(notificationData.sLat);
                            final double destinationLang = Double.parseDouble(notificationData.sLng);
                            // The distance query runs on its own thread, so it doesn't block the
                            // UI thread this Runnable runs on.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final com.google.maps.model.LatLng origin = new com.google.maps.model.LatLng(AppData.getInstance().getLatLng().latitude, AppData.getInstance().getLatLng().longitude);
                                    final com.google.maps.model.LatLng destination = new com.google.maps.model.LatLng(destinationLat, destinationLang);
                                    CommonMethod.getLocationDistance(origin, destination);
                                }
                            });
                            thread.start();
                        }
                        break;
                    case "REACHED_LOCATION":
                        isFirstTime = false;
                        btn_start_trip.setText(R.string.start_trip);
                        break;
                    case "START_TRIP":
                        isFirstTime = false;
                        eta_layout.setVisibility(View.GONE);
                        pickup_text_header.setText("Drop Destination");
                        pickup_location.setText(notificationData.destination);
                        btn_start_trip.setText(getString(R.string.end_trip));
                        if (usermarker != null) usermarker.remove();

                        // Here the driver's coordinates come as strings from LoginPreferences, not
                        // from AppData, and they parse the same way as the notification's.
                        double currentLat = Double.parseDouble(LoginPreferences.getActiveInstance(context).getLatitude());
                        double currentLng = Double.parseDouble(LoginPreferences.getActiveInstance(context).getLongitude());

                        new DrawPath(context, currentLat, currentLng, destinationLAT, destinationLong, googleMap, "yes");
                        break;
                    default:
                        Log.e("Called--", "Default");
                        new DrawPath(context, userCurrentLat, userCurrentLong, AppData.getInstance().getLatLng().latitude, AppData.getInstance().getLatLng().longitude, googleMap, "no");
                        break;
                }
            }
        });
    }

    /**
     * Posts the driver id, booking id and access token to url, adding start_time for a start and
     * distance plus end_time for an end. The url also picks both the extra params and the success
     * handling, so the literals in all three switches must match exactly the ones passed from
     * showStartTrip. A progress dialog stays up until one of the two callbacks dismisses it.
     */
    private void startEndTrip(final String url) {
        final ProgressD progressDialog = ProgressD.show(context, getString(R.string.connecting), true);

        final StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.dismiss();
                    Log.e("Response---", response);
                    // Gson returns null for an empty body, and the error check below then throws.
                    EndTripResponse endTripResponse = new Gson().fromJson(response, EndTripResponse.class);

                    // On a server error only the message is shown. The stage and the label stay as
                    // they were, so the same tap retries the call.
                    if (!endTripResponse.error) {
                        switch (url) {
                            case "https://www.rideapp.example/api/api_reach_location":
                                isFirstTime = false;
                                eta_layout.setVisibility(View.GONE);
                                // The stored type lets showStartTrip restore this stage when the
                                // screen is rebuilt.
                                LoginPreferences.getActiveInstance(context).setType("REACHED_LOCATION");
                                btn_start_trip.setText(R.string.start_trip);

                                break;
                            case "https://www.rideapp.example/api/api_start_trip":
                                eta_layout.setVisibility(View.GONE);
                                LoginPreferences.getActiveInstance(context).setType("START_TRIP");

                                pickup_text_header.setText("Drop Destination");
                                pickup_location.setText(notificationData.destination);
                                btn_start_trip.setText(getString(R.string.end_trip));

                                double currentLat = Double.parseDouble(LoginPreferences.getActiveInstance(context).getLatitude());
                                double currentLng = Double.parseDouble(LoginPreferences.getActiveInstance(context).getLongitude());

                                new DrawPath(context, currentLat, currentLng, destinationLAT, destinationLong, googleMap, "yes");
                                break;
                            case "https://www.rideapp.example/api/api_end_trip":
                                eta_layout.setVisibility(View.GONE);
                                // Clearing the type sends a later showStartTrip to its default
                                // branch.
                                LoginPreferences.getActiveInstance(context).setType("");
                                // Stored in AppData before the dialog shows, so it is already
                                // there when Done opens the rating screen.
                                AppData.getInstance().setEndTripResponse(endTripResponse.result);

                                showEndtripAlert();

                                Intent mIntent = new Intent(getActivity(), MyLocationService.class);
                                Objects.requireNonNull(getActivity()).stopService(mIntent);
                                break;
                        }
                    } else Toast.makeText(context, endTripResponse.message, Toast.LENGTH_SHORT).show();
                }, error -> {
            // Network and HTTP failures show only a toast and change nothing else.
            progressDialog.dismiss();
            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", LoginPreferences.getActiveInstance(context).getId());
                params.put("booking_id", String.valueOf(notificationData.id));
                params.put("access_token", LoginPreferences.getActiveInstance(context).getAccessToken());
                switch (url) {
                    case "https://www.rideapp.example/api/api_start_trip":
                        params.put("start_time", CommonMethod.getCurrentTimeStamp());
                        break;
                    case "https://www.rideapp.example/api/api_end_trip":
                        // Sends whatever String.valueOf gives for the stored kilometre count,
                        // trimmed.
                        String km = String.valueOf(LoginPreferences.getActiveInstance(context).getCurrentKm());
                        Log.e("distance--", km.trim());
                        params.put("distance", km.trim());
                        params.put("end_time", CommonMethod.getCurrentTimeStamp());
                        break;
                }
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(postRequest);
    }

    /**
     * The dialog can't be cancelled, so Done is the only way out. Done opens the rating screen and
     * finishes MainActivity.activity along with the activities below it that share its affinity.
     */
    private void showEndtripAlert() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_custom_layout);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_two;
        dialog.show();
        Button done = dialog.findViewById(R.id.tvDone);
        done.setOnClickListener(view -> {
            dialog.dismiss();
            startActivity(new Intent(context, RatingActivity.class));
            MainActivity.activity.finishAffinity();
        });
    }

    /**
     * Works only when online. It opens driving directions (dirflg=d) from the AppData position.
     * setClassName ties the intent to the Google Maps app, so without that app startActivity
     * throws and the catch only logs.
     */
    private void showMapFromLocation() {
        try {
            boolean isonline = CommonMethod.isOnline(context);
            if (isonline) {
                String src, dis;
                src = "saddr=" + AppData.getInstance().getLatLng().latitude + "," + AppData.getInstance().getLatLng().longitude;
                dis = "&daddr=" + destinationLAT + "," + destinationLong;
                // isFirstTime is true until the reach-location call succeeds, or a restored trip is
                // past it. Until then,
                // directions lead to the pickup point, and after that to the drop destination.
                if (isFirstTime) {
                    dis = "&daddr=" + userCurrentLat + "," + userCurrentLong;
                    Log.e("userCurrentLat-Long--", userCurrentLat + "--" + userCurrentLong);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + src + dis + "&dirflg=d"));
                intent.addFlags(0);
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        } catch (Exception exception) {
            Log.e(TAG, "Error when showing google map directions, E: " + exception);
        }
    }

    // Linear marker position interpolator that takes the short way across the 180th meridian
    private interface LatLngInterpolator {
        /**
         * A fraction of 0 gives a and 1 gives b; latitude is interpolated linearly.
         */
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Example: from 170 to -170 the raw delta is -340; subtracting -1 times 360 gives
                // 20. At fraction 0.5 the longitude is then 180, which crosses the meridian
                // instead of travelling 340 degrees the other way. Values past 180, such as 185 at
                // fraction 0.75, are wrapped to -175 by the LatLng constructor.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

}
