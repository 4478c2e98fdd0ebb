package app.chat;

import android.app.Activity;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.TaskRunnable2;

import call.UserUpdateListener;
import app.effect.UserProfile;

public final class ChatResultCallback implements UserUpdateListener {
    // On success, refreshes the chat screen with the loaded user on the UI thread.
    public final ChatActivity activity;
    public ChatResultCallback(final ChatActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onUserUpdate(final int n, final UserProfile userProfile) {
        final Activity activity = (Activity) this.activity;
        // Only code 0 refreshes the screen, and other codes are dropped. The refresh is posted to
        // the UI thread because this callback may come from a worker.
        if (n == 0) {
            activity.runOnUiThread(new TaskRunnable2(3, activity, userProfile));
        }
    }
}
