/*
 * Receives Firebase Cloud Messaging pushes for the driver and turns each data payload into a
 * NotificationResponse. Unless a request is already pending, it records the message in the AppData
 * singleton and LoginPreferences, may bring MainActivity forward and posts a notification with a
 * sound. onMessageReceived parses and filters; displayNotification sets the shared flags by title,
 * starts NotificationChecker to undo them later and builds the notification. The isOngoing flag in
 * AppData is shared with that service and decides which later messages get through. onNewToken
 * runs on its own and only saves the registration token.
 */
package com.wm.taxidriver.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.wm.taxidriver.MainActivity;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.response.NotificationResponse;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private NotificationManager notifManager;
    private NotificationChannel mChannel;

    @SuppressLint("LongLogTag")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e("MyFirebaseMessagingService", "Called");
        // Gson parses the data map's toString form, such as {key=value, ...}, so the payload keys
        // must match NotificationResponse's field names.
        String messageBody = remoteMessage.getData().toString();
        Log.e("Notification Response--", messageBody);
        Gson gson = new Gson();
        NotificationResponse notificationResponse = gson.fromJson(messageBody, NotificationResponse.class);
        // While a ride request is pending every incoming message but a cancellation is dropped;
        // displayNotification raises the flag and each title's own handling lowers it again.
        if (!AppData.getInstance().getIsOngoing() || "Booking Cancelled".equals(notificationResponse.result.title)){
            displayNotification(notificationResponse);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Each refresh overwrites the device token kept in LoginPreferences; nothing is sent from
        // here.
        super.onNewToken(token);
        Log.e("MyRefreshedToken-", "received");
        LoginPreferences.getActiveInstance(getApplicationContext()).setDeviceToken(token);
    }

    /**
     * Applies the per-title side effects first and then posts one notification, even for a title
     * that matches no case.
     */
    private void displayNotification(NotificationResponse response) {
        // Set before the switch; "Destination Changed" and "Booking Cancelled" lower it again, and a
        // "New Booking Request" keeps it until the pickup dialog, a cancellation or
        // NotificationChecker ends it.
        AppData.getInstance().setIsOngoing(true);
        // Stays an empty Intent when the title matches no case, and that empty Intent is what the
        // PendingIntent then wraps.
        Intent resultIntent = new Intent();
        String message = response.result.title;
        String booking_id = String.valueOf(response.result.id);
        // Saved for every message, cancellations included, so the stored booking id follows the
        // latest push.
        LoginPreferences.getActiveInstance(getApplicationContext()).setBookingId(booking_id);
        // A String switch calls hashCode, so a null title throws NullPointerException here; titles
        // match only exactly and case-sensitively.
        switch (message) {
            case "New Booking Request":
                AppData.getInstance().setFROM("New Booking Request");
                AppData.getInstance().setIsfromNotification(true);
                AppData.getInstance().setNotificationData(response.result);
                // Clears the notification and the flags above after 15 s, as the pickup dialog closes.
                startService(new Intent(this, NotificationChecker.class));
                resultIntent = new Intent(this, MainActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // MainActivity is launched directly only when isAppRunning reports true; otherwise
                // the same Intent reaches it only through the notification tap.
                if (CommonMethod.isAppRunning(getApplicationContext(), getPackageName())){
                    startActivity(resultIntent);
                }
                break;

            case "Destination Changed":
                AppData.getInstance().setIsOngoing(false);
                AppData.getInstance().setFROM("Destination Changed");
                AppData.getInstance().setIsfromNotification(true);
                AppData.getInstance().setNotificationData(response.result);
                resultIntent = new Intent(this, MainActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (CommonMethod.isAppRunning(getApplicationContext(), getPackageName())) {
                    startActivity(resultIntent);
                }
                break;

            case "Booking Cancelled":
                AppData.getInstance().setIsOngoing(false);
                // Clearing the stored type and the notification flag leaves MainActivity with no
                // ride context; it gets a Type extra of History instead.
                LoginPreferences.getActiveInstance(getApplicationContext()).setType("");
                AppData.getInstance().setIsfromNotification(false);
                resultIntent = new Intent(this, MainActivity.class);
                resultIntent.putExtra("Type", "History");
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (CommonMethod.isAppRunning(getApplicationContext(), getPackageName())) {
                    startActivity(resultIntent);
                }
                break;
        }

        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        String name = "Get Taxi";
        Uri sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.sound);
        // Request code 0 with FLAG_ONE_SHOT lets the wrapped Intent be sent only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);

        // CH_ID has to match the channel id created below, since on API 26 and later a
        // notification posted to a missing channel is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "CH_ID")
                .setContentTitle("Hey ! " + LoginPreferences.getActiveInstance(getApplicationContext()).getFirstName())
                .setContentText(message)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setAutoCancel(true).setSound(sound)
                .setContentIntent(resultPendingIntent);



        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; below that only the builder's setSound applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (sound != null) {
                Log.e("TAG", "sound != null");
                notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                // Re-creating a channel whose id already exists keeps its earlier sound and
                // importance, so changes here reach only a channel that did not exist yet.
                NotificationChannel notificationChannel = new NotificationChannel("CH_ID", name, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(sound,audioAttributes);
                nm.createNotificationChannel(notificationChannel);
            }
        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        nm.notify(0 , notificationBuilder.build());
    }

    /**
     * The SDK check has no effect; the launcher icon is returned on every API level.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        return R.mipmap.ic_launcher;
    }
}
