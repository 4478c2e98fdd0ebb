/*
 * Runs one of three changes on a VideoChatViewHelper: action 0 hides the call UI, 1 applies the
 * effect shader, and any other value clears the remote renderer's background.
 */
package app.listeners;

import android.graphics.Color;
import android.view.View;

import live.aha.ui.VideoChatViewHelper;

/**
 * Runs one of three view operations on a VideoChatViewHelper, chosen by the action code.
 */
public final class ViewTask implements Runnable {
    public final int action;
    public final VideoChatViewHelper owner;

    public ViewTask(VideoChatViewHelper owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        final int action = this.action;
        final VideoChatViewHelper owner = this.owner;
        switch (action) {
            case 0:
                VideoChatViewHelper.hideCallUi(owner);
                break;
            case 1:
                VideoChatViewHelper.applyEffectShader(owner);
                break;
            default:
                // Only this branch is guarded: a null renderer is skipped and exceptions are
                // logged, while exceptions from the first two branches propagate to the caller.
                try {
                    final View remote = owner.remoteRenderer;
                    if (remote != null) {
                        // A transparent background lets whatever is drawn behind the renderer view
                        // show through.
                        remote.setBackgroundColor(Color.TRANSPARENT);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

}
