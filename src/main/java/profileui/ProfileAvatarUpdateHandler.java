/*
 * Update callback that, only for result code 0, posts a ProfileUpdateTask with constant 9, the
 * activity and the result onto the profile activity's UI thread; other codes are ignored.
 */
package profileui;

import android.app.Activity;

import call.UpdateCallback;

import common.fragmentbinding.ProfileUpdateTask;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

public final class ProfileAvatarUpdateHandler implements UpdateCallback {
    public final ProfileOthersNewActivity activity;

    public ProfileAvatarUpdateHandler(final ProfileOthersNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(final int code, final Object result) {
        final int launchCount = ProfileOthersNewActivity.launchCount;
        final Activity owner = activity;

        if (code == 0) {
            owner.runOnUiThread(new ProfileUpdateTask(9, owner, result));
        }
    }
}
