/*
 * Runnable wrapper around ChatDataHelper.dismissProgress, so closing the progress dialog can be
 * posted or scheduled.
 */
package app.listeners;

import com.velbetro.sayhi.ChatDataHelper;

/**
 * Dismisses the progress dialog.
 */
public final class ResetTask implements Runnable {

    @Override
    public void run() {
        ChatDataHelper.dismissProgress();
    }
}
