/*
 * Update callback that finishes the profile activity for any result code, calling finish directly
 * on whichever thread delivers the update.
 */
package profileui;

import call.UpdateCallback;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

public final class ProfileFinishHandler implements UpdateCallback {
    public final ProfileOthersNewActivity activity;

    public ProfileFinishHandler(final ProfileOthersNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(final int code, final Object result) {
        final int launchCount = ProfileOthersNewActivity.launchCount;
        activity.finish();
    }
}
