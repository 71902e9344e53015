package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService (stubs/): a plain Service, since the push
 * service that would deliver messages and new tokens to it can't be had here. Whoever delivers one
 * calls onMessageReceived or onNewToken. Called members only.
 */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; Firebase's returns a binder that delivers intents.
        return null;
    }
}
