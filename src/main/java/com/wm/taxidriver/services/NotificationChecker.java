/*
 * Delays the reset of notification state after a new booking request. Each start cancels any
 * pending reset and schedules one that, after Constants.NOTIFICATION_CANCEL_TIME, clears the
 * notifications, resets the FROM, isfromNotification and isOngoing values in AppData, and stops
 * the service.
 */
package com.wm.taxidriver.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.Constants;

public class NotificationChecker extends Service {
    /**
     * Created on the thread that constructs the service, the main thread, so the delayed Runnable
     * runs on its looper.
     */
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service after it is killed, which calls this
        // again and schedules a fresh reset.
        clearNotification();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void clearNotification(){
        try {
            // After NOTIFICATION_CANCEL_TIME (15 s), this clears all notifications and resets the notification
            // flags that the messaging service set. A new start moves the clear to 15 s after it.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("NotificationChecker--", "clearNotification()");
                    CommonMethod.clearNotifications(getApplicationContext());
                    AppData.getInstance().setFROM("");
                    AppData.getInstance().setIsfromNotification(false);
                    AppData.getInstance().setIsOngoing(false);
                    stopSelf();

                    // Stop Current
                    Intent intent = new Intent(NotificationChecker.this ,NotificationChecker.class);
                    stopService(intent);
                }
            }, Constants.NOTIFICATION_CANCEL_TIME);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
