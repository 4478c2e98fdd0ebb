/*
 * Runs one of three background jobs chosen by the int type code, casting the two untyped arguments
 * to whatever that branch expects; a mismatched argument fails with a ClassCastException inside
 * run(). Type 1 sends a DeviceRequest for the current session user. On success it stamps the time
 * in preferences, updates the session timestamp and reports a bonus value through the
 * UpdateCallback. Type 0 hands a path to the controller's report task. Every other type asks
 * SoloReceivingActivity to request status for the two activities.
 */
package live.aha.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.chat.UserPrefs;

import com.melrabex.chatroulette.request.DeviceRequest;
import com.velbetro.sayhi.SessionManager;

import call.UpdateCallback;

public final class BackgroundTask implements Runnable {
    public final int type;
    public final Object firstArg;
    public final Object secondArg;

    public BackgroundTask(int type, Object firstArg, Object secondArg) {
        this.type = type;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        int t = this.type;
        Object second = this.secondArg;
        Object first = this.firstArg;
        // Every type other than 0 and 1 falls into the default branch. Its place at the top of the
        // switch does not change which label matches.
        switch (t) {
            default:
                final SoloReceivingActivity activity = (SoloReceivingActivity) first;
                Activity broadcastActivity = (Activity) second;
                SoloReceivingActivity.requestStatus(activity, broadcastActivity);
                return;
            case 1:
                Context context = (Context) first;
                UpdateCallback callback = (UpdateCallback) second;

                final int DAILY_RESET_ERROR = DailyBonusActivity.RESULT_NONE;
                try {
                    DeviceRequest dr = new DeviceRequest(SessionManager.userId);
                    int code = dr.getJSONResult();
                    // A non-zero result code is reported only when the response carries a positive
                    // "l" value; the callback then gets the code and that value. A missing or
                    // unreadable "l" leaves 0, so no callback fires and the task just ends.
                    if (code != 0) {
                        long dbReported = 0L;
                        try {
                            dbReported = dr.response.getLong("l");
                        } catch (Exception ignore) {
                        }
                        if (dbReported > 0) {
                            long dailyReset = 0L;
                            try {
                                dailyReset = dr.response.getLong("l");
                            } catch (Exception ignore) {
                            }
                            callback.onUpdate(code, dailyReset);
                        }
                        return;
                    }
                    int defaultValue = UserPrefs.DEFAULT_VALUE;
                    try {
                        // Only a successful request reaches this point, so "corgdb" holds the time
                        // of the last success; a preferences failure is swallowed and does not
                        // stop the rest.
                        SharedPreferences pref = context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putLong("corgdb", System.currentTimeMillis());
                        editor.apply();
                    } catch (Exception ignore) {
                    }

                    // -1 marks an absent "pts" value; in that case neither the session timestamp
                    // nor the callback is touched. "ts" is read outside the inner try, so a
                    // missing "ts" jumps to the catch below and also skips the callback.
                    int updatedSeq = -1;
                    try {
                        try {
                            updatedSeq = dr.response.getInt("pts");
                        } catch (Exception ignore) {
                        }
                        long timestamp = dr.response.getLong("ts");
                        // update the timestamp of latest change
                        if (updatedSeq > -1) {
                            SessionManager.tryUpdateTimestamp(updatedSeq, timestamp);
                            int bonus = 0;
                            try {
                                bonus = dr.response.getInt("d");
                            } catch (Exception ignore) {
                            }
                            // Reports success with the "d" bonus, which is 0 when the response
                            // lacks it.
                            callback.onUpdate(0, bonus);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 0:
                OwnerHolder helper = (OwnerHolder) first;
                String longPath = (String) second;
                CallMatchController controller = helper.owner;
                // The report task may not exist yet, in which case the path is dropped.
                if (CallMatchController.getReportTask(controller) != null) {
                    CallMatchController.getReportTask(controller).setFirstPath(longPath);
                }
        }
    }
}
