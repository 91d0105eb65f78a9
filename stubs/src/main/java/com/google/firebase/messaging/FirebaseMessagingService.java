// Stand-in for firebase-messaging's FirebaseMessagingService (the real AAR's dependencies are not served).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that is started with a message intent (its extras are the message) and hands each
 * message to onMessageReceived, then stops itself.
 */
public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    /** Called with each message that reaches the app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the messaging token changes. */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
