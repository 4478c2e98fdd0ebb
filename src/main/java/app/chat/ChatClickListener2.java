/*
 * Click listener that, on any click, asks the chat fragment to dismiss its hint for the view
 * captured at construction rather than the clicked one.
 */
package app.chat;

import android.view.View;

import com.velbetro.sayhi.ChatActivity;

public final class ChatClickListener2 implements View.OnClickListener{
	public final View view;
	public final ChatActivity.ChatFragment chat;

	public ChatClickListener2(ChatActivity.ChatFragment chat, View view) {
		this.chat = chat;
		this.view = view;
	}

    @Override
    public final void onClick(View v) {
        ChatActivity.ChatFragment.dismissHint(chat, view);
    }
}
