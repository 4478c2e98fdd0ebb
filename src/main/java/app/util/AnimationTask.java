/*
 * Loads an animation pack from assetPath, looks up the frame animation and the animation set
 * stored under assetName, and posts a runnable to the container that plays them. Any failure while
 * loading is only logged, so nothing plays and no error reaches the caller.
 */
package app.util;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;

import call.UpdateCallback;

public final class AnimationTask implements Runnable {
    public final Activity activity;
    public final String assetPath, assetName;
    public final UpdateCallback callback;
    public final ViewGroup container;

    public AnimationTask(Activity activity, ViewGroup container, String assetPath, String assetName) {
        this.activity = activity;
        this.assetPath = assetPath;
        this.assetName = assetName;
        this.callback = null;
        this.container = container;
    }

    @Override
    public final void run() {
        var activity = this.activity;
        var name = assetPath;
        var soundName = assetName;
        View container = this.container;
        try {
            var pack = new AnimPack(activity, name);
            pack.load();
            final AnimationDrawable drawable = pack.getAnimationDrawable(soundName);
            // If the pack has no frame animation under this name, nothing is posted. When a
            // callback is present it gets code 195 instead.
            if (drawable == null) {
                if (this.callback == null) {
                    return;
                }
                try {
                    this.callback.onUpdate(195, null);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            final AnimationSet s = pack.getAnimationSet(soundName);
            // View.post queues the runnable on the view's message queue, so the view work runs on
            // the UI thread even when run() does not.
            container.post(new androidx.work.impl.AddFriendOrAnimationRunnable(activity, container, s, drawable, 3));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
