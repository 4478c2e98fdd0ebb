/*
 * Bundles three untyped arguments and an action code so either of two calls can run as a Runnable.
 * The arguments are cast when it runs, so their order must match the action: 0 expects an
 * AvatarLoader, an Activity and an ImageView, and any other code expects a VideoChatViewHelper, a
 * String and a UserProfile.
 */
package app.listeners;

import android.app.Activity;
import android.widget.ImageView;

import app.effect.UserProfile;

import live.aha.ui.VideoChatViewHelper;

/**
 * Runs one of two UI operations, chosen by the action code.
 */
public final class RunnableTask implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;
    public final Object third;

    public RunnableTask(Object first, Object second, Object third, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        final int action = this.action;
        final Object third = this.third;
        final Object second = this.second;
        final Object first = this.first;
        switch (action) {
            case 0:
                try {
                    ((AvatarLoader) first).loadLargeAvatar((Activity) second, (ImageView) third, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // This branch has no try, so a wrong argument type throws on the running thread.
                VideoChatViewHelper.showTranslationHint((VideoChatViewHelper) first, (String) second, (UserProfile) third);
        }
    }
}
