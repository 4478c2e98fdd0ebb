/*
 * Runnable that shows the error_invalid string as a long toast over the given activity.
 */
package app.util;

import android.app.Activity;

import live.aha.ui.R;

final class ErrorToastTask implements Runnable {
    final Activity activity;

    ErrorToastTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppUtils.showLongToast(this.activity, R.string.error_invalid);
    }
}
