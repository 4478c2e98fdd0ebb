/*
 * Receives the result of a report. A non-zero result code is shown as a long "ERROR:" toast, and
 * NotifyRunnable kind 2 is then posted to the UI thread whatever the result.
 */
package live.aha.ui;

import app.util.AppUtils;
import call.UpdateCallback;

final class ReportUpdateCallback implements UpdateCallback {
    final CallMatchController.ReportCallback owner;
    ReportUpdateCallback(CallMatchController.ReportCallback reportCallback) {
        owner = reportCallback;
    }

    @Override
    public final void onUpdate(int resultType, Object result) {
        CallMatchController.ReportCallback reportCallback = owner;
        if (resultType != 0) {
            AppUtils.showLongToast(reportCallback.outer.activity, "ERROR:" + resultType);
        }
        reportCallback.outer.activity.runOnUiThread(new NotifyRunnable(this, 2));
    }
}
