package app.listeners;

import live.aha.ui.AdRequester;

public final class DispatchTask implements Runnable {
    public final int action;
    public final AdRequester owner;

    public DispatchTask(AdRequester owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        int action = this.action;
        AdRequester owner = this.owner;

        // Any nonzero action marks the owner as requested. Zero handles an ICE disconnect instead.
        if (action != 0) {
            AdRequester.markRequested(owner);
        } else {
            AdRequester.handleIceDisconnected(owner);
        }
    }
}
