/*
 * Turns an UpdateCallback result into UI work: status 0 posts a TaskRunnable, built from the
 * stored activity, url, image view and container with code 3, to the activity's UI thread. Every
 * other status is ignored, and data is never read.
 */
package app.listeners;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.TaskRunnable;

import live.aha.ui.MatchFlipActivity;

/**
 * On success, posts a TaskRunnable for the image view and its container to the UI thread.
 */
public final class AvatarUpdateCallback implements UpdateCallback {
    public final MatchFlipActivity activity;
    public final String url;
    public final ImageView imageView;
    public final ViewGroup container;

    public AvatarUpdateCallback(MatchFlipActivity activity, String url,
                                ImageView imageView, ViewGroup container) {
        this.activity = activity;
        this.url = url;
        this.imageView = imageView;
        this.container = container;
    }

    @Override
    public void onUpdate(int status, Object data) {
        final Activity a = activity;
        final String u = url;
        final ImageView iv = imageView;
        final ViewGroup view = container;
        if (status == 0) {
            // The MatchFlipActivity is passed as a plain Activity; the code 3 selects which
            // TaskRunnable operation runs, as defined in that class.
            a.runOnUiThread(
                    new TaskRunnable(a, u, iv, view, 3));
        }
    }
}
