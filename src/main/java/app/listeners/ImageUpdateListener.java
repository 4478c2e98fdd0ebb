/*
 * Listens for update events for one key and image view; on event 0 it posts a MultiTaskRunnable
 * built with 6, the activity, the view and the key onto the activity's UI thread, and drops every
 * other event.
 */
package app.listeners;

import android.widget.ImageView;

import app.chat.action.MultiTaskRunnable;

import call.UpdateCallback;

import live.aha.ui.SoloReceivingActivity;

public final class ImageUpdateListener implements UpdateCallback {

    public final SoloReceivingActivity receivingActivity;
    public final String key;
    public final ImageView imageView;

    public ImageUpdateListener(
            SoloReceivingActivity receivingActivity,
            String key,
            ImageView imageView) {
        this.receivingActivity = receivingActivity;
        this.key = key;
        this.imageView = imageView;
    }

    @Override
    public final void onUpdate(int event, Object subject) {
        final SoloReceivingActivity activity = this.receivingActivity;
        if (event == 0) {
            // Posting through runOnUiThread makes the runnable, which receives the ImageView, run
            // on the main thread whatever thread delivered the event.
            activity.runOnUiThread(
                    new MultiTaskRunnable(6, activity, imageView, key));
        }
    }
}
