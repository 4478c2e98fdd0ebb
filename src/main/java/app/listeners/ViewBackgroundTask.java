/*
 * Runnable on a VideoChatViewHelper: a nonzero action sets the local renderer's background to
 * color 0 (transparent) if that view exists and otherwise does nothing; zero calls resetAndEnd.
 */
package app.listeners;

import android.view.View;

import live.aha.ui.VideoChatViewHelper;

public final class ViewBackgroundTask implements Runnable {
    public final int action;
    public final VideoChatViewHelper owner;

    public ViewBackgroundTask(VideoChatViewHelper owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        int action = this.action;
        VideoChatViewHelper owner = this.owner;

        if (action != 0) {
            View localVideoView = owner.localRenderer;
            if (localVideoView != null) {
                localVideoView.setBackgroundColor(0);
                return;
            }
        } else {
            VideoChatViewHelper.resetAndEnd(owner);
        }
    }
}
