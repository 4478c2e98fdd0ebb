/*
 * Dispatches one of four jobs by kind, using an int i and two untyped objects. Kind 0 fetches
 * filters for category i. Kinds 1 and 3 treat i as a result code, where 0 means success. Kind 2
 * hands i and extra to DailyBonusActivity.
 */
package app.chat.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.util.AppUtils;

import call.UpdateCallback;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.viewhelper.AnimListActivity;

import live.aha.ui.DailyBonusActivity;
import live.aha.ui.R;
import live.aha.ui.VideoRecorderInfoActivity;

public final class TaskRunnable implements Runnable{
    public final Object target, extra;
    public final int i, kind;
    public TaskRunnable(final Object target, final int i, final int kind, final Object extra) {
        this.kind = kind;
        this.target = target;
        this.i = i;
        this.extra = extra;
    }
    public final void run() {
        switch (kind) {
            case 0:
                FilterListRequest.fetchFilters((Context)target, i, (UpdateCallback) extra);
                break;
            // Shows a saved or a send-failed toast, then dismisses the GIF encoder dialog. Both
            // steps touch views, so this kind has to run on the UI thread.
            case 1: {
                final AnimListActivity.GifEncoderDialog dialog = (AnimListActivity.GifEncoderDialog) target;
                final Activity activity = (Activity) extra;
                if (i == 0) {
                    AppUtils.showShortToast(activity, R.string.saved);
                } else {
                    AppUtils.showShortToast(activity, R.string.msg_status_send_failed);
                }
                dialog.dismiss();
                break;
            }
            case 2:
                DailyBonusActivity.showBonusMessage((DailyBonusActivity)target, i, extra);
                break;
            // Any kind other than 0, 1 or 2 ends up here and is cast to VideoRecorderInfoActivity.
            default: {
                final VideoRecorderInfoActivity activity = (VideoRecorderInfoActivity) target;
                ChatDataHelper.dismissProgress();
                if (i == 0) {
                    // A non-empty string result replaces SessionManager.videoDescription; anything
                    // else keeps the old value.
                    if (extra instanceof String) {
                        final String s = (String) extra;
                        if (!TextUtils.isEmpty(s)) {
                            SessionManager.videoDescription = s;
                        }
                    }
                    AppUtils.showShortToast(activity, R.string.action_succeed);
                } else {
                    AppUtils.showShortToast(activity, R.string.error_try_later);
                }
                // The activity finishes on both success and failure, after the progress dialog is
                // dismissed.
                activity.finish();
                break;
            }
        }
    }
}
