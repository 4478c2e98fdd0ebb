/*
 * Callback that acts only on return code 0, posting an androidx.core.app.a_2 built from the held
 * activity and 1 to that activity's UI thread.
 */
package app.banner;

import android.app.Activity;

import call.UpdateCallback;

public final class ActivityUpdateListener implements UpdateCallback {
    public final Activity activity;

    public ActivityUpdateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int returnCode, Object data) {
        if (returnCode != 0) return;
        Activity activity = this.activity;
        activity.runOnUiThread(new androidx.core.app.a_2(activity, 1));
    }
}
