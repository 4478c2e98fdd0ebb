package app.toast;

import android.app.Activity;

import app.util.AppUtils;

/**
 * Shows a short toast from a string resource on the thread it is posted to (the UI thread).
 */
public final class ShowShortToastTask implements Runnable {
    private final int messageId;
    private final int kind;
    private final Activity activity;

    public ShowShortToastTask(int messageId, int kind, Activity activity) {
        this.messageId = messageId;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (kind == 1) {
            AppUtils.showShortToast(activity, messageId);
        }
    }
}
