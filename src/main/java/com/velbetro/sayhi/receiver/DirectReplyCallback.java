/*
 * Send-result listener for DirectReplyActivity. It hands the error code to a ReplyResultRunnable
 * on the UI thread, because that runnable shows toasts and finishes the activity. It then cancels
 * the chat's notification from the calling thread.
 */
package com.velbetro.sayhi.receiver;

import app.chat.NotificationHelper;
import app.chat.StringResultListener;
import app.effect.UserProfile;

final class DirectReplyCallback implements StringResultListener {
    final DirectReplyActivity activity;
    final UserProfile message;
    final String chatId;

    DirectReplyCallback(DirectReplyActivity activity, UserProfile message, String chatId){
        this.activity = activity;
        this.message = message;
        this.chatId = chatId;
    }


    @Override
    public final void onResult(int errorCode, String lang) {
        activity.runOnUiThread(new ReplyResultRunnable(this, errorCode, message, chatId));
        NotificationHelper.cancelNotification(activity, chatId);
    }
}
