/*
 * Runnable bound to one VideoChatViewHelper: any nonzero action calls maybeShowReportHint, and
 * zero calls dismissPopups.
 */
package app.listeners;

import live.aha.ui.VideoChatViewHelper;

public final class DelayedTask implements Runnable {
    public final int action;
    public final VideoChatViewHelper owner;

    public DelayedTask(VideoChatViewHelper owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        int action = this.action;
        VideoChatViewHelper owner = this.owner;

        if (action != 0) {
            VideoChatViewHelper.maybeShowReportHint(owner);
        } else {
            VideoChatViewHelper.dismissPopups(owner);
        }
    }
}
