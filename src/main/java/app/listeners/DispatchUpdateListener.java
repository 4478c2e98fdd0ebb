/*
 * UpdateCallback that moves each update onto its target activity's UI thread as a TaskRunnable
 * carrying the code and data. A nonzero action requires a VideoRecorderInfoActivity target and
 * uses task kind 3; zero requires a DailyBonusActivity and uses kind 2. A target of any other
 * class throws ClassCastException.
 */
package app.listeners;

import app.chat.action.TaskRunnable;

import call.UpdateCallback;

import live.aha.ui.DailyBonusActivity;
import live.aha.ui.VideoRecorderInfoActivity;

public final class DispatchUpdateListener implements UpdateCallback {
    public final int action;
    public final Object target;

    public DispatchUpdateListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onUpdate(int code, Object data) {
        int action = this.action;
        Object targetObj = this.target;

        if (action != 0) {
            VideoRecorderInfoActivity activity = (VideoRecorderInfoActivity) targetObj;
            int mode = VideoRecorderInfoActivity.MODE_DEFAULT;
            activity.getClass();
            // runOnUiThread lets onUpdate be called from any thread.
            activity.runOnUiThread(new TaskRunnable(activity, code, 3, data));
        } else {
            DailyBonusActivity activity = (DailyBonusActivity) targetObj;
            int resultCode = DailyBonusActivity.RESULT_NONE;
            activity.getClass();
            activity.runOnUiThread(new TaskRunnable(activity, code, 2, data));
        }
    }
}
