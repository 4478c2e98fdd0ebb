/*
 * Update callback that posts a ViewUpdateTask in mode 1 carrying the result code onto the
 * activity's UI thread, where it passes the code to ProfileOthersNewActivity.handleReloadResult.
 */
package profileui;

import android.app.Activity;

import call.UpdateCallback;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

public final class ProfileReloadHandler implements UpdateCallback {
    public final ProfileOthersNewActivity activity;

    public ProfileReloadHandler(final ProfileOthersNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(final int code, final Object result) {
        final int launchCount = ProfileOthersNewActivity.launchCount;
        final Activity owner = activity;

        owner.runOnUiThread(new ViewUpdateTask(owner, code, 1));
    }
}
