// Stand-in for the Facebook SDK (facebook-core): sign-in services are not rebuilt, so initialising only records that it happened; nothing touches the network.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
