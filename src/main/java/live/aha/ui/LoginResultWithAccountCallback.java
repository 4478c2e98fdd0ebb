/*
 * Handles the reply to an account-based login request. On result code 0 it saves the session
 * token, account id, SessionManager.groupCount and the server response through UserPrefs, then
 * finishes the activity with RESULT_OK (-1) and two boolean extras for the caller. Any other
 * result code is shown in an error dialog posted to the UI thread. Exceptions thrown along the way
 * are printed and otherwise dropped, so the activity stays open.
 */
package live.aha.ui;

import android.app.Activity;
import android.content.Intent;

import app.chat.StringResultListener;
import app.chat.UserPrefs;
import app.listeners.ErrorDialogTask;

import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.FriendManager;

final class LoginResultWithAccountCallback implements StringResultListener {
    final FirstTimeLoginActivity loginActivity;
    final Activity activity;
    final int requestId;
    final String sessionToken;
    final String accountId;

    LoginResultWithAccountCallback(
        FirstTimeLoginActivity loginActivity,
        Activity activity,
        int requestId,
        String sessionToken,
        String accountId
    ) {
        this.loginActivity = loginActivity;
        this.activity = activity;
        this.requestId = requestId;
        this.sessionToken = sessionToken;
        this.accountId = accountId;
    }

    @Override
    public void onResult(int result, String response) {
        Activity activity = this.activity;
        try {
            if (result == 0) {
                Activity target = this.activity;
                int requestId = this.requestId;
                String sessionToken = this.sessionToken;
                String accountId = this.accountId;
                FriendManager.getInstance();
                UserPrefs.saveLoginInfo(
                    target,
                    requestId,
                    sessionToken,
                    accountId,
                    SessionManager.groupCount,
                    response
                );
                Intent intent = new Intent();
                intent.putExtra("live.aha.dt", true);
                intent.putExtra("live.aha.dt2", true);
                activity.setResult(-1, intent);
                activity.finish();
            } else {
                // Unlike the success path, this branch reaches the UI thread through the
                // FirstTimeLoginActivity field, while the dialog is built for the plain activity.
                loginActivity.runOnUiThread(new ErrorDialogTask(activity, result));
            }
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }
}
