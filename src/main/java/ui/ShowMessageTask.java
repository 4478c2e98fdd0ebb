package ui;

import com.velbetro.sayhi.ChatDataHelper;

/**
 * A step posted to the UI thread, picked by kind. Kind 1 (com.velbetro.sayhi.TaskRunnable, a
 * log-out asked for while no session is open): closes the progress dialog shown for it, and the
 * settings screen stays.
 */
public final class ShowMessageTask implements Runnable {
    public final int kind;

    public ShowMessageTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ChatDataHelper.dismissProgress();
        }
    }
}
