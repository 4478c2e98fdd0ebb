// Stand-in for Firebase Crashlytics (CrashlyticsRegistrar): firebase-crashlytics is not served by Maven Central; the code only names the type.
package com.google.firebase.crashlytics;

public class CrashlyticsRegistrar {
    public CrashlyticsRegistrar() {
    }
}
