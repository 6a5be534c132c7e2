// Stand-in for Firebase's FirebaseMessagingService, written for this project; it keeps only what
// the app calls. Nothing delivers pushes here: the host hands a RemoteMessage to
// onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
