/*
 * Static wrappers for two platform calls: setting the playback speed on PlaybackParams, and
 * checking the external storage read permission for a context.
 */
package app.ui;

import android.content.Context;
import android.media.PlaybackParams;

public final class SystemCompat {

    public static void setPlaybackSpeed(PlaybackParams params, float speed) {
        // This changes the params object in place; the caller must still apply it to a player.
        params.setSpeed(speed);
    }

    // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
    public static int hasStoragePermission(Context context) {
        return context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
    }
}
