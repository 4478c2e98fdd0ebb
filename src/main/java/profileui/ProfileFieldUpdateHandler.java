/*
 * Update callback that ignores the result code and posts a QueryTask carrying the stored text and
 * the result onto the profile activity's UI thread, so the task runs on the main thread whatever
 * thread delivered the update.
 */
package profileui;

import android.app.Activity;

import call.UpdateCallback;
import app.dispatch.QueryTask;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

public final class ProfileFieldUpdateHandler implements UpdateCallback {
    public final ProfileOthersNewActivity activity;
    public final String text;

    public ProfileFieldUpdateHandler(final ProfileOthersNewActivity activity, final String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onUpdate(final int code, final Object result) {
        final int launchCount = ProfileOthersNewActivity.launchCount;
        final Activity owner = activity;
        final String fieldName = text;

        owner.runOnUiThread(new QueryTask(owner, fieldName, result, 1));
    }
}
