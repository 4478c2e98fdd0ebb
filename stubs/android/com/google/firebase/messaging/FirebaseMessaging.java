// Stand-in for Firebase Cloud Messaging (FirebaseMessaging): the served firebase-messaging needs the project's Firebase settings and a network for a token, and its FirebaseApp would hold no Crashlytics (not served); getToken answers a token with no network.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

/**
 * getToken returns a Task (the real play-services-tasks one) that is already complete with this
 * process's token: one random string, the same for every call.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString().replace("-", "") + ":stand-in";

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(token);
        return source.getTask();
    }
}
