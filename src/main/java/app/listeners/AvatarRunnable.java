/*
 * Holds the arguments for one loadAvatar call so that a fetch callback can post the retry to the
 * UI thread; enabled is passed on as isCallerInfo.
 */
package app.listeners;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Reloads the avatar image on the UI thread.
 */
public final class AvatarRunnable implements Runnable {
    public final AvatarLoader loader;
    public final Activity activity;
    public final ImageView imageView;
    public final boolean enabled;

    public AvatarRunnable(AvatarLoader loader, Activity activity,
                          ImageView imageView, boolean enabled) {
        this.loader = loader;
        this.activity = activity;
        this.imageView = imageView;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        final Activity a = activity;
        final ImageView iv = imageView;
        final boolean e = enabled;
        // This catch keeps any exception from the reload, including one from a null loader, from
        // escaping the UI thread's message loop.
        try {
            loader.loadAvatar(a, iv, e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
