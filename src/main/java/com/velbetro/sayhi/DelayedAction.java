/*
 * Runs one of two delayed actions, chosen by kind: 0 calls SessionManager.pollLoop on the target,
 * and any other kind dismisses the progress display and finishes the target activity with result
 * 1.
 */
package com.velbetro.sayhi;

import android.app.Activity;

public final class DelayedAction implements Runnable {

    public final int kind;
    public final Object target;

    public DelayedAction(Object target, int kind) {

        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                ((SessionManager) target).pollLoop();
                break;
            }
            default: {
                // Any kind other than 0 needs an Activity as target, or the cast throws
                // ClassCastException.
                Activity activity = (Activity) target;
                ChatDataHelper.dismissProgress();
                // The result is set before finish() so that the finishing activity hands 1 back to
                // its caller.
                activity.setResult(1);
                activity.finish();
                break;
            }
        }
    }
}
