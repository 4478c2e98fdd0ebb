/*
 * Runnable that shows the error code as "ERROR:" plus its value in a long toast, for example -1
 * gives "ERROR:-1", then dismisses the progress dialog.
 */
package app.listeners;

import app.util.AppUtils;

import android.app.Activity;

import com.velbetro.sayhi.ChatDataHelper;

/**
 * Shows a long toast with an error code, then dismisses the progress dialog.
 */
public final class ErrorToastTask implements Runnable {
    public final Activity activity;
    public final int errorCode;

    public ErrorToastTask(Activity activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        final Activity activity = this.activity;
        final int errorCode = this.errorCode;
        // A failure in the toast step skips the dismissal; exceptions are logged, not rethrown.
        try {
            AppUtils.showLongToast(activity, "ERROR:" + errorCode);
            ChatDataHelper.dismissProgress();
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }
}
