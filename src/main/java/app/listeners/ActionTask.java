/*
 * Wraps a VideoChatViewHelper and an action code as a Runnable, so either helper operation can be
 * posted or queued and run later against the stored owner.
 */
package app.listeners;

import live.aha.ui.VideoChatViewHelper;

/**
 * Runs one of two operations on a VideoChatViewHelper, chosen by the action code.
 */
public final class ActionTask implements Runnable {
    public final int action;
    public final VideoChatViewHelper owner;

    public ActionTask(VideoChatViewHelper owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        final int action = this.action;
        final VideoChatViewHelper owner = this.owner;
        // Only 0 finishes the call; every other value, negatives included, applies the audio
        // device.
        switch (action) {
            case 0:
                VideoChatViewHelper.finishCall(owner);
                break;
            default:
                VideoChatViewHelper.applyAudioDevice(owner);
                break;
        }
    }

}
