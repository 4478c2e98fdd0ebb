/*
 * On every update, whatever its status or data, calls showBlurHintAsync with the stored helper and
 * flag, so the callback's result never affects what is shown.
 */
package app.listeners;

import live.aha.ui.VideoChatViewHelper;

import call.UpdateCallback;

/**
 * Triggers state change on a VideoChatViewHelper.
 */
public final class StateChangeListener implements UpdateCallback {
    public final VideoChatViewHelper handler;
    public final boolean enabled;

    public StateChangeListener(VideoChatViewHelper handler, boolean enabled) {
        this.handler = handler;
        this.enabled = enabled;
    }

    @Override
    public void onUpdate(int status, Object data) {
        final VideoChatViewHelper h = handler;
        final boolean e = enabled;
        VideoChatViewHelper.showBlurHintAsync(h, e);
    }
}
