/*
 * Handles the reply to a login request. On result code 0 it saves the login data through
 * UserPrefs, returns RESULT_OK (-1) with two boolean extras to the caller and finishes the
 * activity. Any other code is shown as an error toast on the UI thread.
 */
package live.aha.ui;

import android.app.Activity;
import android.content.Intent;

import app.chat.StringResultListener;
import app.chat.UserPrefs;
import app.listeners.ErrorToastTask;

import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.FriendManager;

final class LoginResultCallback implements StringResultListener {

    final FirstTimeLoginActivity loginActivity;
    final Activity activity;
    final int requestId;
    final String sessionToken;

    LoginResultCallback(FirstTimeLoginActivity loginActivity, Activity activity, int requestId, String sessionToken) {
        this.loginActivity = loginActivity;
        this.activity = activity;
        this.requestId = requestId;
        this.sessionToken = sessionToken;
    }

    @Override
    public void onResult(int result, String response) {
        Activity activity = this.activity;

        try {
            if (result == 0) {
                Activity loginActivity = this.activity;
                int reqId = this.requestId;
                // The user id comes from a static field of FirstTimeLoginActivity, not from this
                // callback, so the value saved is whatever that field holds when the reply
                // arrives.
                String facebookUserId = FirstTimeLoginActivity.facebookUserId;
                String token = this.sessionToken;
                FriendManager.getInstance();
                UserPrefs.saveLoginInfo(loginActivity, reqId, facebookUserId, token, SessionManager.groupCount, response);

                Intent intent = new Intent();
                intent.putExtra("live.aha.dt", true);
                intent.putExtra("live.aha.dt2", true);
                activity.setResult(-1, intent);
                activity.finish();
            } else {
                // The UI thread is reached through the FirstTimeLoginActivity field, while the
                // toast is built for the plain activity field.
                loginActivity.runOnUiThread(new ErrorToastTask(activity, result));
            }
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }
}
