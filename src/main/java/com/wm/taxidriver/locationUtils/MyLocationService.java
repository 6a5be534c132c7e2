package com.wm.taxidriver.locationUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.Constants;
import com.wm.taxidriver.Utils.LoginPreferences;

/**
 * Follows the device's location from the GPS and network providers. Each fix is stored, added to
 * the trip's km while a trip runs, and broadcast as LOCATION_RECEIVER with "lat" and "lng".
 */
public class MyLocationService extends Service {
    private LocationManager locationManager;
    /**
     * The last fix; a fix during a trip adds the distance from it to currentKm.
     */
    private Location previous;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            LoginPreferences preferences = LoginPreferences.getActiveInstance(getApplicationContext());
            preferences.setLatitude(String.valueOf(lat));
            preferences.setLongitude(String.valueOf(lng));
            AppData.getInstance().setLatLng(new LatLng(lat, lng));
            // Metres to km, e.g. 350 m adds 0.35.
            if (previous != null && Constants.START_TRIP.equals(preferences.getType())) {
                preferences.setCurrentKm(preferences.getCurrentKm() + previous.distanceTo(location) / 1000);
            }
            previous = location;
            sendBroadcast(new Intent(Constants.LOCATION_RECEIVER).putExtra("lat", lat).putExtra("lng", lng));
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            // MainActivity's gpsStatusReciever tells the driver that GPS is off.
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                sendBroadcast(new Intent(Constants.LOCATION_STATUS_FILTER));
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // SplashActivity asks for the permission; without it no updates are requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                // Every second, at any distance moved.
                locationManager.requestLocationUpdates(provider, 1000, 0, listener);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // As NotificationChecker: the system restarts the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(listener);
        super.onDestroy();
    }
}
