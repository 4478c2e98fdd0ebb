/*
 * Sends the message input's text through ChatActivity.sendMessage, with true as second argument,
 * when Enter or the D-pad center key arrives at the field.
 */
package com.velbetro.sayhi;

import android.view.KeyEvent;
import android.view.View;

import common.customview.MyEditText;

public final class ChatEnterKeyListener implements View.OnKeyListener {

    public final  ChatActivity chatActivity;
   public  final  MyEditText messageInput;

    public ChatEnterKeyListener(ChatActivity chatActivity, MyEditText input) {
        this.chatActivity = chatActivity;
        this.messageInput = input;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {

        ChatActivity activity = chatActivity;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                final MyEditText editView = messageInput;
                // With empty text the case falls through to default and returns false, leaving the
                // key event unconsumed. With text it returns true, consuming it.
                if (editView.getText().length() > 0) {
                    final String text = editView.getText().toString();
                    activity.sendMessage(text, true);
                    return true;
                }
            default:
                return false;
        }
    }
}
