// Stand-in for the Facebook SDK (facebook-core): app events are not sent anywhere; activation only makes sure the SDK stand-in is initialised.
package com.facebook.appevents;

import android.app.Application;

import com.facebook.FacebookSdk;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application, String applicationId) {
        FacebookSdk.sdkInitialize(application);
    }
}
