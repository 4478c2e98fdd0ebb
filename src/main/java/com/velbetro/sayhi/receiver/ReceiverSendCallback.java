/*
 * Send-result listener for BootReceiver replies. It cancels the chat notification, posts a new
 * notification with error text when the send failed, and marks the chat replied in both cases.
 * Exceptions are printed and swallowed.
 */
package com.velbetro.sayhi.receiver;

import android.content.Context;

import app.chat.NotificationHelper;
import app.chat.StringResultListener;
import app.effect.UserProfile;

import com.velbetro.sayhi.ChatDataHelper;

import live.aha.ui.R;

final class ReceiverSendCallback implements StringResultListener {

    final Context context;
    final String chatId;
    final UserProfile message;
    ReceiverSendCallback(Context context, String chatId, UserProfile message){
        this.context = context;
        this.chatId = chatId;
        this.message = message;
    }


    @Override
    public final void onResult(int errorCode, String lang) {
        try {
            NotificationHelper.cancelNotification(context,chatId);
            if (errorCode != BootReceiver.NO_ERROR_CODE) {
                // Code 19235 selects the network-unavailable text; every other nonzero code gets
                // the generic send-failed text.
                if (errorCode ==  19235) {
                    NotificationHelper.postMessage(context, message, context.getString(R.string.error_network_not_available), 0L);
                } else {
                    NotificationHelper.postMessage(context, message, context.getString(R.string.msg_status_send_failed), 0L);
                }
            }
            // The replied flag is keyed by the hash of the user id and is set even after a failed
            // send.
            ChatDataHelper.markReplied(context.getContentResolver(), message.userId.hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
