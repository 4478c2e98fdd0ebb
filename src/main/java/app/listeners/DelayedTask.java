package app.listeners;

import live.aha.ui.AdRequester;

public final class DelayedTask implements Runnable {
    public final int action;
    public final AdRequester owner;

    public DelayedTask(AdRequester owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        int action = this.action;
        AdRequester owner = this.owner;

        // A nonzero action may show the report hint; zero dismisses popups.
        if (action != 0) {
            AdRequester.maybeShowReportHint(owner);
        } else {
            AdRequester.dismissPopups(owner);
        }
    }
}
