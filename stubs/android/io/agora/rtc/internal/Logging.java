// Stand-in for Agora RTC 3.x (io.agora.rtc:full-sdk): the real engine loads native libraries that can't be loaded under Robolectric on the JVM; this keeps the SDK's logger, writing to android.util.Log.
package io.agora.rtc.internal;

import android.util.Log;

public class Logging {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
