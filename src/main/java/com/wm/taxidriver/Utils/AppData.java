package com.wm.taxidriver.Utils;

import com.google.android.gms.maps.model.LatLng;
import com.wm.taxidriver.response.EndTripResponse;
import com.wm.taxidriver.response.LoginResponse;
import com.wm.taxidriver.response.NotificationResponse;

/**
 * Process-wide holder of what one screen hands on to the next. It lives in memory only, so it is
 * empty again after the process restarts.
 */
public class AppData {
    private static final AppData instance = new AppData();

    private NotificationResponse.Result notificationData;
    private LoginResponse.Result loginResonse;
    private EndTripResponse.Result endTripResponse;
    // The title of the last booking push; callers compare it with equals(), so it is never null.
    private String FROM = "";
    private String distance, time;
    private boolean fromOutSide, isfromNotification, isOngoing;
    // The last known position, set by MyLocationService; null until the first fix.
    private LatLng latLng;

    public static AppData getInstance() {
        return instance;
    }

    public NotificationResponse.Result getNotificationData() {
        return notificationData;
    }

    public void setNotificationData(NotificationResponse.Result notificationData) {
        this.notificationData = notificationData;
    }

    public LoginResponse.Result getLoginResonse() {
        return loginResonse;
    }

    public void setLoginResonse(LoginResponse.Result loginResonse) {
        this.loginResonse = loginResonse;
    }

    public EndTripResponse.Result getEndTripResponse() {
        return endTripResponse;
    }

    public void setEndTripResponse(EndTripResponse.Result endTripResponse) {
        this.endTripResponse = endTripResponse;
    }

    public String getFROM() {
        return FROM;
    }

    public void setFROM(String FROM) {
        this.FROM = FROM;
    }

    // Km to the rider, as text.
    public void setDistance(String distance) {
        this.distance = distance;
    }

    // Time to the rider, as Directions words it (e.g. "5 mins").
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getFromOutSide() {
        return fromOutSide;
    }

    public void setFromOutSide(boolean fromOutSide) {
        this.fromOutSide = fromOutSide;
    }

    public boolean getIsfromNotification() {
        return isfromNotification;
    }

    public void setIsfromNotification(boolean isfromNotification) {
        this.isfromNotification = isfromNotification;
    }

    public boolean getIsOngoing() {
        return isOngoing;
    }

    public void setIsOngoing(boolean isOngoing) {
        this.isOngoing = isOngoing;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
