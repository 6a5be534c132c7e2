package com.wm.taxidriver.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.LatLng;
import com.google.maps.model.TravelMode;
import com.squareup.picasso.Picasso;
import com.wm.taxidriver.R;
import com.wm.taxidriver.fragments.UserLocationFragment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: fragments, messages, connectivity, input checks, images,
 * language, dates, address lookup and the time to the rider.
 */
public class CommonMethod {

    /**
     * Shows the fragment in the container. With replace true the current one is replaced and no
     * back-stack entry is kept, so back on the home screen finds an empty stack; false keeps one.
     */
    public static void setFragment(Fragment fragment, boolean replace, FragmentActivity activity, int containerId) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (!replace) transaction.addToBackStack(null);
        transaction.commit();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isValidEmaillId(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A phone number: 7 to 12 digits, as the profile form accepts.
     */
    public static boolean isValidMobile(String phone) {
        return phone.matches("[0-9]{7,12}");
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Applies the language code (e.g. "pt") to the default locale and to the app's resources, so
     * screens built afterwards use its strings.
     */
    public static void setLanguage(Context context, String code) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // The calling screen's own resources too, for what it shows next.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * An empty or missing URL shows only the placeholder.
     */
    public static void loadImage(String url, ImageView imageView) {
        Picasso.get().load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(R.mipmap.ic_launcher).into(imageView);
    }

    public static void loadImageResized(String url, ImageView imageView) {
        Picasso.get().load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(R.mipmap.ic_launcher).resize(200, 200).centerCrop().into(imageView);
    }

    // Shows the image at the URL enlarged in a dialog.
    public static void zoomImage(Context context, String url) {
        Dialog dialog = new Dialog(context);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadImage(url, imageView);
        dialog.show();
    }

    public static void setBase64Image(ImageView imageView, String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    // Plain base64 on one line, as uploaded.
    public static String convertByteToString(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static double roundTwoDecimals(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /**
     * "2024-03-05" becomes "05 Mar 2024"; text that is not such a date is returned as it is.
     */
    public static String convertDate(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    // Now, as "yyyy-MM-dd HH:mm:ss".
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static String getCurrentTimeStamp() {
        return getCurrentDateTime();
    }

    /**
     * The first address line the geocoder finds for the point, or "" when there is none.
     */
    public static String getCompleteAddressString(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void uberMapStyle(Context context, GoogleMap googleMap) {
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style));
    }

    public static void clearNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    // Whether the package's process is in the foreground.
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks Directions for the driving route, keeps its km and time in AppData and shows the time
     * on the trip screen. It blocks on the network, so callers run it on their own thread.
     */
    public static void getLocationDistance(LatLng origin, LatLng destination) {
        UserLocationFragment fragment = UserLocationFragment.userLocationFragment;
        try {
            GeoApiContext geoApiContext = new GeoApiContext.Builder()
                    .apiKey(fragment.context.getString(R.string.google_maps_key))
                    .build();
            DirectionsLeg leg = DirectionsApi.newRequest(geoApiContext)
                    .mode(TravelMode.DRIVING)
                    .origin(origin)
                    .destination(destination).await().routes[0].legs[0];
            geoApiContext.shutdown();
            AppData.getInstance().setDistance(String.valueOf(leg.distance.inMeters / 1000.0));
            AppData.getInstance().setTime(leg.duration.humanReadable);
            fragment.setDistance(AppData.getInstance().getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
