package app.listeners;

import live.aha.ui.VideoChatViewHelper;

public final class DispatchTask implements Runnable {
    public final int action;
    public final VideoChatViewHelper owner;

    public DispatchTask(VideoChatViewHelper owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        int action = this.action;
        VideoChatViewHelper owner = this.owner;

        // Any nonzero action handles the peer hanging up (channel closed). Zero handles an ICE disconnect.
        if (action != 0) {
            VideoChatViewHelper.handleHangup(owner);
        } else {
            VideoChatViewHelper.handleIceDisconnected(owner);
        }
    }
}
