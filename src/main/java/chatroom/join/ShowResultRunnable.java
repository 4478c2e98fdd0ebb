/*
 * Runs on the UI thread after a room status fetch. It shows show_redeem_succeed_time for status 1
 * and show_apply_request_sent for any other status. It then passes the original code and the room
 * id with the status to the callback.
 */
package chatroom.join;

import app.util.AppUtils;

import android.app.Activity;

import call.UpdateCallback;

import live.aha.ui.R;

public final class ShowResultRunnable implements Runnable {
    public final Activity activity;
    public final UpdateCallback callback;
    public final int code;
    public final String roomId;
    public final int status;

    public ShowResultRunnable(int status, Activity activity, UpdateCallback callback, int code, String roomId) {
        this.status = status;
        this.activity = activity;
        this.callback = callback;
        this.code = code;
        this.roomId = roomId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        UpdateCallback updateCallback = this.callback;
        int code = this.code;
        String roomId = this.roomId;
        int status = this.status;

        try {
            Activity activity = this.activity;
            int res = R.string.show_apply_request_sent;
            if (status == 1) {
                res = R.string.show_redeem_succeed_time;
            }
            AppUtils.showLongToast(activity, res);
            // The payload array holds the room id at index 0 and the boxed status at index 1. Any
            // exception here, such as from a null callback, is swallowed.
            updateCallback.onUpdate(code, new Object[]{roomId, Integer.valueOf(status)});
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
}
