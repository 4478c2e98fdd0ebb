package app.listeners;

import live.aha.ui.VideoChatViewHelper;

/**
 * A Runnable that calls VideoChatViewHelper.onCallStarted with the captured owner.
 */
public final class ActivityRefreshTask implements Runnable {
    public final VideoChatViewHelper owner;

    public ActivityRefreshTask(VideoChatViewHelper owner, long token) {
        this.owner = owner;
    }

    @Override
    public void run() {
        VideoChatViewHelper.onCallStarted(owner);
    }
}
