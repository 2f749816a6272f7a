/*
 * Stand-in for Firebase Cloud Messaging: every served version needs AndroidX, which this
 * support-library app can't load. Only the members this app calls.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * A service that receives push messages. A push arrives as a start intent: its "from" extra is
 * the sender and every other extra a data pair of the message handed to onMessageReceived.
 */
public abstract class FirebaseMessagingService extends Service {

    /** Called on the main thread for each message received. */
    public abstract void onMessageReceived(RemoteMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        Map<String, String> data = new HashMap<String, String>();
        String from = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.equals("from")) {
                    from = extras.getString(key);
                } else {
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
        }
        onMessageReceived(new RemoteMessage(from, data));
        // The service is not stopped here: a subclass may still be waiting for work it started
        // (an ordered broadcast's result, an image load), which a stopped service would lose.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
