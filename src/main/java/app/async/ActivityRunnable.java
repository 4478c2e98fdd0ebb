package app.async;

import com.velbetro.sayhi.ChatActivity;

/**
 * A step posted to the UI thread, picked by kind. Kind 8 (ChatDialogClickListener, once a status
 * text sent from the chat has gone out): the chat plays that text's animation, if it has one.
 */
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public ActivityRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (kind == 8) {
            ChatActivity.showAnimatedMessage((ChatActivity) target, (String) arg);
        }
    }
}
