/*
 * Each kind casts target to a different owner. Kind 0 resets an effect adapter's layout, kind 1
 * clears CallMatchController's report task through a ReportCallback, kind 2 refreshes the flip
 * pager adapter, and any other kind runs the rating check and profile refresh on MainActivity. A
 * target of the wrong type for its kind throws ClassCastException.
 */
package live.aha.ui;

import app.util.AppRater;

/**
 * Runs one of several deferred actions; {@code kind} selects the action.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                EffectFilterPanel.EffectAdapter adapter = (EffectFilterPanel.EffectAdapter) target;
                EffectFilterPanel.EffectAdapter.resetLayout(adapter);
                break;
            }
            case 1: {
                CallMatchController.ReportCallback parent = (CallMatchController.ReportCallback) target;
                CallMatchController.clearReportTask(parent.outer);
                break;
            }
            case 2: {
                MatchFlipActivity.FlipPagerAdapter parent = (MatchFlipActivity.FlipPagerAdapter) target;
                parent.refresh();
                break;
            }
            default: {
                MainActivity parent = (MainActivity) target;
                int flags = Tracking.FLAG_NONE;
                try {
                    // The rating check runs first; if it throws, refreshProfile is skipped and the
                    // error is printed.
                    new AppRater(parent).checkAndShowRating();
                    parent.refreshProfile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
