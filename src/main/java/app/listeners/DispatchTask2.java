package app.listeners;

import live.aha.ui.VideoChatViewHelper;

import org.appspot.apprtc.PeerConnectionClient;

/**
 * Runs one of two callbacks, chosen by the action code, with the given flag.
 */
public final class DispatchTask2 implements Runnable {
    public final int action;
    public final Object target;
    public final boolean flag;

    /**
     * Arguments come as flag, action, target, unlike the field order.
     */
    public DispatchTask2(boolean flag, int action, Object target) {
        this.action = action;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        final int action = this.action;
        final Object target = this.target;
        final boolean flag = this.flag;
        // Only 0 goes to onProximityChanged; any other action turns the peer connection's audio on or off.
        // target must be of the matching type or the cast throws.
        switch (action) {
            case 0:
                VideoChatViewHelper.onProximityChanged((VideoChatViewHelper) target, flag);
                break;
            default:
                ((PeerConnectionClient) target).setAudioEnabled(flag);
                break;
        }
    }
}
