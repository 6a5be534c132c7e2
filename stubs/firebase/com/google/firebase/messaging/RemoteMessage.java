// Stand-in for Firebase's RemoteMessage, written for this project; it keeps only what the app
// calls. The host builds it from the push's data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
