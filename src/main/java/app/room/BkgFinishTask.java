/*
 * Runnable that settles a BkgTemplateActivity result: status 0 returns the stored dt string with
 * RESULT_OK and closes the activity, and any other status shows a retry-later toast and keeps it
 * open.
 */
package app.room;

import android.app.Activity;
import android.content.Intent;

import com.dorraro.voice.BkgTemplateActivity;

import app.util.AppUtils;

import live.aha.ui.R;

public final class BkgFinishTask implements Runnable {

    private final BkgTemplateActivity activity;
    private final int resultCode;
    private final String dt;

    public BkgFinishTask(BkgTemplateActivity activity, int resultCode, String dt) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.dt = dt;
    }

    @Override
    public final void run() {
        // Only 0 counts as success; any non-zero code, negative ones included, takes the toast
        // branch.
        if (resultCode == 0) {
            final var i = new Intent();
            i.putExtra("live.aha.dt", dt);
            // The result is set before finish so that it is delivered to the starting activity.
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
        } else {
            AppUtils.showShortToast(activity, R.string.error_try_later);
        }
    }
}
