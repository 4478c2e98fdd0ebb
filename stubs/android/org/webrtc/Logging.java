// Stand-in for WebRTC's Logging (org.webrtc): the real one can route to the native log, which can't load here; this one writes to android.util.Log.
package org.webrtc;

import android.util.Log;

/** Log helper. */
public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
