/*
 * Runnable that sends an AccountRequest with mode 2 and the given request type, then turns the
 * JSON reply into a session update and a toast. Type 1 handles a reward after a video, any other
 * type handles added points; in both, a reply without "d" only shows a no-reward hint. The
 * optional callback is told only after the reply was handled; a nonzero result or any exception
 * ends the task with no toast and no callback.
 */
package app.banner;

import call.UpdateCallback;
import app.util.AppUtils;

import android.app.Activity;

import com.melrabex.chatroulette.request.AccountRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.SessionManager;

import live.aha.ui.R;

public final class RewardRequestTask implements Runnable {
    public final short mode;
    public final Activity activity;
    public final UpdateCallback listener;
    public final int requestType;

    public RewardRequestTask(int requestType, Activity activity, UpdateCallback listener) {
        this.requestType = requestType;
        this.mode = (short) 2;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int fragmentFlag = this.requestType;
        short mode = this.mode;
        try {
            JsonRequest request = new AccountRequest(mode, fragmentFlag);
            int result = request.getJSONResult();
            if (result != 0) return;
            Activity activity = this.activity;
            String msg;
            if (fragmentFlag == 1) {
                if (request.response.has("d")) {
                    int rewardMultiplier = request.response.getInt("a");
                    int rewardAmount = request.response.getInt("d");
                    // A missing "ts" falls back to the current time here, whereas in the points
                    // branch getLong throws, so the exception path skips the toast and callback.
                    long timestamp = request.response.optLong("ts", System.currentTimeMillis());
                    SessionManager.updateLatest(rewardAmount, timestamp);
                    // The message receives the values of "a" and "d" as strings, in that order.
                    msg = activity.getString(R.string.watch_video_got_free_crystal,
                            String.valueOf(rewardMultiplier), String.valueOf(rewardAmount));
                    AppUtils.showLongToast(activity, msg);
                } else {
                    AppUtils.showShortToast(activity, R.string.lucky_no_reward_hint);
                }
            } else if (request.response.has("d")) {
                int newPoints;
                newPoints = request.response.getInt("d");
                SessionManager.tryUpdateTimestamp(request.response.getInt("pts"),
                        request.response.getLong("ts"));
                msg = activity.getString(R.string.sys_msg_new_points_added, String.valueOf(newPoints));
                AppUtils.showLongToast(activity, msg);
            } else {
                AppUtils.showShortToast(activity, R.string.lucky_no_reward_hint);
            }
            UpdateCallback listener = this.listener;
            if (listener == null) return;
            // result is always 0 here, since any other value returned above.
            listener.onUpdate(result, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
