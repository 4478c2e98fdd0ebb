package app.chat;

import android.app.Activity;

import call.DoneListener;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.TaskRunnable;

public final class ChatActivityCallback implements DoneListener {
    // Runs a chat screen task on the UI thread once the call completes.
    public final ChatActivity activity;
    public ChatActivityCallback(final ChatActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onDone() {
        final Activity activity = (Activity) this.activity;
        // onComplete may arrive off the main thread, so the follow-up task is posted to the UI
        // thread.
        activity.runOnUiThread(new TaskRunnable(activity, 1));
    }
}
