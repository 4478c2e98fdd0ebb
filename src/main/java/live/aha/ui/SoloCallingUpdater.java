/*
 * On code 0, posts a ViewUpdateRunnable of kind 0 to the calling activity's UI thread, where the
 * peer's avatar is loaded into the stored ImageView. Other codes are ignored.
 */
package live.aha.ui;

import android.widget.ImageView;

import call.UpdateCallback;

final class SoloCallingUpdater implements UpdateCallback {

    final SoloCallingActivity activity;
    final ImageView imageView;

    SoloCallingUpdater(SoloCallingActivity activityRef, ImageView img) {
        activity = activityRef;
        imageView = img;
    }

    @Override
    public final void onUpdate(int code, Object obKey) {
        if (code == 0) {
            ViewUpdateRunnable runnable = new ViewUpdateRunnable(0, this, imageView);
            activity.runOnUiThread(runnable);
        }
    }
}
