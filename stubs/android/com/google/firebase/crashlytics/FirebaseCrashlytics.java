// Stand-in for Firebase Crashlytics (FirebaseCrashlytics): firebase-crashlytics is not served by Maven Central; every report is a no-op that keeps nothing.
package com.google.firebase.crashlytics;

/** Crash reporting that reports nothing: recordException, log and setCustomKey keep nothing. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
    }

    public void log(String message) {
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCustomKey(String key, boolean value) {
    }

    public void setCustomKey(String key, int value) {
    }

    public void setCustomKey(String key, long value) {
    }
}
