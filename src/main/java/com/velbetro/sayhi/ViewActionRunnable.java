/*
 * Runs one of three UI actions chosen by taskId; the view calls mean it must run on the main
 * thread. Case 0 scrolls the chat list to its last item and case 1 makes a View invisible. Any
 * other id dismisses the ChatDataHelper progress, sets result 1 and finishes the activity.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class ViewActionRunnable implements Runnable {

    public final int taskId;
    public final Object target;

    public ViewActionRunnable(Object t, int action) {
        this.taskId = action;
        this.target = t;
    }

    @Override
    public final void run() {

        switch (taskId) {
            case 0:
                ChatActivity.ChatReceiver receiver = (ChatActivity.ChatReceiver) (this.target);
                receiver.chatActivity.messageList.scrollToPosition(receiver.chatActivity.adapter.getItemCount() - 1);
                break;
            case 1:
                ((View) (target)).setVisibility(View.INVISIBLE);
                break;
            default:
                // The cast requires a FragmentActivity, although only Activity methods are used
                // afterwards.
                Activity activity = (FragmentActivity) this.target;
                ChatDataHelper.dismissProgress();
                activity.setResult(1);
                activity.finish();

        }

    }
}
