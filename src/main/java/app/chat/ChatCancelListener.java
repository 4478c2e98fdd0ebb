/*
 * Closes the chat screen when a dialog is cancelled, by passing the held ChatActivity to
 * AnimHelper.finishWithTransition with false as its flag.
 */
package app.chat;

import app.util.AnimHelper;

import android.content.DialogInterface;

import com.velbetro.sayhi.ChatActivity;

public final class ChatCancelListener implements DialogInterface.OnCancelListener {

    public final ChatActivity chatActivity;

    public ChatCancelListener(ChatActivity activity) {
        this.chatActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ChatActivity s = this.chatActivity;
        AnimHelper.finishWithTransition(s, false);
    }
}
