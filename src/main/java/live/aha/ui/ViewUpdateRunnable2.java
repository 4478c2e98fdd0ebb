/*
 * Runs one of two small UI actions chosen by taskType. Type 0 makes the local renderer's
 * background transparent through the VideoChatViewHelper held by a RendererHolder. Any other type
 * hides a floating action button, the opposite of UiActionRunnable's default case.
 */
package live.aha.ui;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ViewUpdateRunnable2 implements Runnable {
    public final int taskType;
    public final Object target;

    public ViewUpdateRunnable2(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = taskType;
        Object target = this.target;
        switch (action) {
            case 0:
                VideoChatViewHelper.RendererHolder holder = (VideoChatViewHelper.RendererHolder) target;

                View localRenderer = holder.outer.localRenderer;
                if (localRenderer != null) {
                    // Color 0 is fully transparent. If the renderer is null nothing changes, and
                    // there is no try block here, so any other exception propagates.
                    localRenderer.setBackgroundColor(0);
                }
                break;
            default:
                FloatingActionButton fab = (FloatingActionButton) target;
                // Every type other than 0 assumes the target is a FloatingActionButton.
                fab.hide();
        }
    }
}
