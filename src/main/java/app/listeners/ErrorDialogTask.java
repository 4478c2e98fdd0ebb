/*
 * Runnable that reports a numeric error as a long toast, for example 404 shows "ERROR:404", and
 * then closes the shared progress dialog.
 */
package app.listeners;

import app.util.AppUtils;

import android.app.Activity;

import com.velbetro.sayhi.ChatDataHelper;

/**
 * Shows a long toast with an error code, then dismisses the progress dialog.
 */
public final class ErrorDialogTask implements Runnable {
    public final Activity activity;
    public final int errorCode;

    public ErrorDialogTask(Activity activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        final Activity activity = this.activity;
        final int errorCode = this.errorCode;
        // If showing the toast throws, dismissProgress is skipped and the exception is only
        // logged.
        try {
            AppUtils.showLongToast(activity, "ERROR:" + errorCode);
            ChatDataHelper.dismissProgress();
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }
}
