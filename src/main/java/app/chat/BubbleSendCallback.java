/*
 * Result listener for a bubble-chat send: when the code is 0 it runs an ActionRunnable with action
 * 6 for the peer on the activity's UI thread. Other codes and the string argument are ignored.
 */
package app.chat;

import android.app.Activity;

import app.dispatch.ActionRunnable;
import com.velbetro.sayhi.BubbleChatActivity;

public final class BubbleSendCallback implements StringResultListener {
    public final BubbleChatActivity.ChatFragment holder;
    public final Activity activity;
    public final String peerId;

    public BubbleSendCallback(
            BubbleChatActivity.ChatFragment holder,
            Activity activity,
            String peerId) {
        this.holder = holder;
        this.activity = activity;
        this.peerId = peerId;
    }

    @Override
    public void onResult(int i, String s) {
        int def = BubbleChatActivity.ChatFragment.DEFAULT_TYPE;
        holder.getClass();
        if (i == 0) {
            // runOnUiThread runs the action at once when already on the UI thread and otherwise
            // posts it there.
            activity.runOnUiThread(new ActionRunnable(holder, activity, peerId, 6));
        }
    }
}
