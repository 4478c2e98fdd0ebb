package app.listeners;

import live.aha.ui.AdRequester;

/**
 * A Runnable that calls AdRequester.onCallStarted with the captured owner.
 */
public final class ActivityRefreshTask implements Runnable {
    public final AdRequester owner;

    public ActivityRefreshTask(AdRequester owner, long token) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AdRequester.onCallStarted(owner);
    }
}
