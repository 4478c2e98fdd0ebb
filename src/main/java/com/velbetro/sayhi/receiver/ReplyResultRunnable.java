/*
 * Runs on the UI thread with a send result for DirectReplyActivity. It shows a toast for a failed
 * send, marks the chat replied, cancels its notification and finishes the activity. Errors in
 * these steps are printed and ignored.
 */
package com.velbetro.sayhi.receiver;

import app.effect.UserProfile;
import app.util.AppUtils;

import com.velbetro.sayhi.ChatDataHelper;

import app.chat.NotificationHelper;

import live.aha.ui.R;

public final class ReplyResultRunnable implements Runnable {
    public final DirectReplyCallback callback;
    public final int resultCode;
    public final UserProfile message;
    public final String target;
    public ReplyResultRunnable(DirectReplyCallback callback, int resultCode,
                               UserProfile message, String target) {
        this.callback = callback;
        this.resultCode = resultCode;
        this.message = message;
        this.target = target;
    }


    @Override
    public final void run() {
        final UserProfile message = this.message;
        final String target = this.target;
        final DirectReplyActivity activity = callback.activity;
        final int errorCode = resultCode;
        try {
            if (errorCode != DirectReplyActivity.NO_ERROR) {
                // 19235 shows the network-unavailable toast, any other nonzero code shows the
                // generic send-failed toast, and NO_ERROR shows none.
                if (errorCode == 19235) {
                    AppUtils.showLongToast(activity,R.string.error_network_not_available);
                } else {
                    AppUtils.showLongToast(activity,R.string.msg_status_send_failed);
                }
            }

            ChatDataHelper.markReplied(activity.getContentResolver(), message.userId.hashCode());
            NotificationHelper.cancelNotification(activity,target);
            // Finishing comes last, so if an earlier step throws, the activity is left open.
            activity.finish();
        }catch(Exception e) {
            e.printStackTrace();
        }

    }
}
