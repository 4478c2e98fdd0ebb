// Stand-in for Firebase Cloud Messaging (FirebaseMessagingService): goes with the FirebaseMessaging stand-in (the served one needs Firebase settings and a network); a push is handed to the service as a RemoteMessage, or as an Intent whose extras are the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The base of the app's messaging service. A subclass gets pushes in onMessageReceived and new
 * tokens in onNewToken. Besides a direct call, startService with an Intent hands a push over:
 * its extras become the RemoteMessage, or, for the action {@link #ACTION_NEW_TOKEN}, the extra
 * "token" goes to onNewToken. Either runs on one background thread, one push after another, and
 * the service stops itself after each.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        executor.execute(() -> {
            try {
                if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                    onNewToken(intent.getStringExtra("token"));
                } else {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
