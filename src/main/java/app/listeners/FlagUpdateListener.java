/*
 * Ignores both the status and the data, so a failed update refreshes the video views exactly as a
 * successful one does. The two flags fixed at construction are passed in the same order to
 * refreshVideoViews.
 */
package app.listeners;

import call.UpdateCallback;

import live.aha.ui.VideoChatViewHelper;

/**
 * Refreshes the video views with both flags on any update, whatever its status.
 */
public final class FlagUpdateListener implements UpdateCallback {
    public final VideoChatViewHelper handler;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public FlagUpdateListener(VideoChatViewHelper handler, boolean firstFlag, boolean secondFlag) {
        this.handler = handler;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override
    public void onUpdate(int status, Object data) {
        final VideoChatViewHelper h = handler;
        final boolean f = firstFlag;
        final boolean s = secondFlag;
        VideoChatViewHelper.refreshVideoViews(h, f, s);
    }
}
