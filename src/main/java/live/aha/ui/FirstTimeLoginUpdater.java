/*
 * Acts only when the code is 0 and the object is a GoogleCredentialInfo. It then posts UiRunnable
 * kind 4 to the login activity's UI thread and runs a GoogleLoginRunnable on SessionManager's
 * shared executor. The 159 and 195 codes from CredentialResultHandler are ignored here.
 */
package live.aha.ui;

import com.velbetro.sayhi.SessionManager;

import call.UpdateCallback;

public final class FirstTimeLoginUpdater implements UpdateCallback {

    public final FirstTimeLoginActivity activity;

    public FirstTimeLoginUpdater(FirstTimeLoginActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public final void onUpdate(int code, Object arg) {
        int flag = FirstTimeLoginActivity.DEFAULT_FLAG;
        FirstTimeLoginActivity activity = this.activity;
        if (code == 0 && arg instanceof FirstTimeLoginActivity.GoogleCredentialInfo) {
            FirstTimeLoginActivity.GoogleCredentialInfo info = (FirstTimeLoginActivity.GoogleCredentialInfo) arg;
            UiRunnable uiRunnable = new UiRunnable(activity, 4);
            activity.runOnUiThread(uiRunnable);
            GoogleLoginRunnable loginRunnable = new GoogleLoginRunnable(activity, info);
            // The login itself runs on the executor, off the UI thread, after the UI runnable has
            // been posted.
            SessionManager.executor.execute(loginRunnable);
        }
    }
}
