// Stand-in for Firebase (firebase-common FirebaseApp): Crashlytics is not served by Maven Central and the real FirebaseApp needs the project's Firebase settings and a network; this one hands out the stand-in components.
package com.google.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The default app, always there. get(Class) answers the components the app asks for
 * (FirebaseCrashlytics, FirebaseMessaging) and null for any other class.
 */
public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    public <T> T get(Class<T> anInterface) {
        if (anInterface == FirebaseCrashlytics.class) {
            return anInterface.cast(FirebaseCrashlytics.getInstance());
        }
        if (anInterface == FirebaseMessaging.class) {
            return anInterface.cast(FirebaseMessaging.getInstance());
        }
        return null;
    }
}
