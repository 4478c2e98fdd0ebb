/*
 * Runnable whose only work is closing the shared progress dialog through
 * ChatDataHelper.dismissProgress.
 */
package app.listeners;

import com.velbetro.sayhi.ChatDataHelper;

/**
 * Dismisses the progress dialog.
 */
public final class ShutdownTask implements Runnable {

    @Override
    public void run() {
        ChatDataHelper.dismissProgress();
    }
}
