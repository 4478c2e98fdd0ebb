package app.chat;

import android.app.Activity;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.UserUpdateRunnable;

import app.callback.UserUpdateCallback;
import app.effect.UserProfile;

public final class ChatResultCallback implements UserUpdateCallback {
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
            activity.runOnUiThread(new UserUpdateRunnable(3, activity, userProfile));
        }
    }
}
