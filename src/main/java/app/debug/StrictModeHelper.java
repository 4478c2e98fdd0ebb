/*
 * Turns on StrictMode detection of resource mismatches on a given thread-policy builder.
 */
package app.debug;

import android.os.StrictMode;

public final class StrictModeHelper {
    public static void enableResourceMismatchDetection(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectResourceMismatches();
    }
}
