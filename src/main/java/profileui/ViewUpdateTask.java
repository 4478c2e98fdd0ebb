/*
 * Runnable whose mode picks the action: mode 0 treats target as a FrameLayout and sets value as
 * its background color, and any other mode treats target as a ProfileOthersNewActivity and passes
 * value to handleReloadResult.
 */
package profileui;

import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

public final class ViewUpdateTask implements Runnable {
    public final int mode;
    /**
     * Typed as KeyEvent.Callback so both a view and an activity fit; the cast in run must match
     * the mode.
     */
    public final KeyEvent.Callback target;
    public final int value;

    public ViewUpdateTask(final KeyEvent.Callback target, final int value, final int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        final int mode = this.mode;
        final int value = this.value;
        final KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0: {
                ((FrameLayout)target).setBackgroundColor(value);
                return;
            }
            default: {
                ProfileOthersNewActivity.handleReloadResult((ProfileOthersNewActivity)target, value);
                return;
            }
        }
    }
}
