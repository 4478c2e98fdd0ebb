/*
 * Update callback that ignores the code and result and posts a TaskRunnable with constant 6 for
 * the profile activity onto its UI thread.
 */
package profileui;

import android.app.Activity;

import call.UpdateCallback;
import app.dispatch.TaskRunnable;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

public final class ProfileRefreshHandler implements UpdateCallback {
    public final ProfileOthersNewActivity activity;

    public ProfileRefreshHandler(final ProfileOthersNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(final int code, final Object result) {
        final int launchCount = ProfileOthersNewActivity.launchCount;
        final Activity owner = activity;

        owner.runOnUiThread(new TaskRunnable(owner, 6));
    }
}
