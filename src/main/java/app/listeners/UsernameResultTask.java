/*
 * Runnable that reports a username request's result code on the activity: 167 shows the
 * duplicate-username toast, 168 stores the response's "d" string in SessionManager.systemMessage
 * and finishes with a transition, and any other code shows a raw error toast.
 */
package app.listeners;

import app.util.AnimHelper;
import app.util.AppUtils;

import android.app.Activity;

import com.velbetro.sayhi.SessionManager;

import live.aha.ui.R;
import live.aha.ui.SetMyUsernameActivity;

import org.json.JSONObject;

public final class UsernameResultTask implements Runnable {

    public final int resultCode;

    public final Activity activity;
    public final Object response;

    public UsernameResultTask(final int code, final SetMyUsernameActivity activity, final Object response) {
        this.resultCode = code;
        this.activity = activity;
        this.response = response;
    }

    @Override
    public final void run() {
        final Object response=this.response;
        final int code = resultCode;
        final Activity activity = this.activity;

        try {
            // 167: the username is already taken
            if(code == 167)
            {
                AppUtils.showLongToast(activity, R.string.error_duplicate_username);
            }
            else if(code == 168)
            {
                // A 168 whose response is not a JSONObject does nothing and leaves the activity
                // open.
                if (response instanceof JSONObject) {
                    final JSONObject jo = (JSONObject) response;
                    SessionManager.systemMessage = jo.getString("d");

                    AnimHelper.finishWithTransition(activity, false);
                }

            }else {
                // For example, code 42 gives the toast text "ERROR:42".
                final String sss = "ERROR:" + code;
                AppUtils.showLongToast(activity, sss);
            }
        }catch (Exception e){
            // A JSONObject without a "d" string throws before the finish call, so systemMessage
            // stays unchanged and the activity stays open.
            e.printStackTrace();
        }
    }
}
