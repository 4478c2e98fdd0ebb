/*
 * Runs one small UI action chosen by taskType, with target cast as each case needs. Type 0 clears
 * the remote renderer's background. Type 1 swaps in the recorder fragment. Type 2 sends a pause
 * notice to MainActivity. Any other type shows a floating action button.
 */
package live.aha.ui;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class UiActionRunnable implements Runnable {
    public final int taskType;
    public final Object target;

    public UiActionRunnable(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = taskType;
        Object target = this.target;
        switch (action) {
            case 0:
                VideoChatViewHelper.ListenerHolder holder = (VideoChatViewHelper.ListenerHolder) target;

                try {
                    View remoteRenderer = holder.outer.remoteRenderer;
                    if (remoteRenderer != null) {
                        // Color 0 is fully transparent, so the video underneath shows. A missing
                        // renderer is skipped and exceptions are printed.
                        remoteRenderer.setBackgroundColor(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                ((VideoRecorderActivity) target).replaceWithRecorderFragment();
                break;
            case 2:
                MainActivity.notifyPause((MainActivity) target);
                break;
            default:
                FloatingActionButton fab = (FloatingActionButton) target;
                // Every type other than 0, 1 and 2 assumes the target is a FloatingActionButton.
                fab.show();
        }
    }
}
