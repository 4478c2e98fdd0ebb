/*
 * Sends the text of a chat input field to the activity when an enter or D-pad center key event
 * arrives.
 */
package com.velbetro.sayhi;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

final class ChatOfficialKeyListener implements View.OnKeyListener {

final EditText input;
final ChatOfficialActivity activity;

ChatOfficialKeyListener(final ChatOfficialActivity activity, final EditText et) {
	this.activity = activity;
	input = et;
}

@Override
public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
	if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			|| (keyCode == KeyEvent.KEYCODE_ENTER)) {
		// An empty field falls through to return false, so the key event is left for other
		// handlers.
		if (input.getText().length() > 0) {
			String text = input.getText().toString();
			ChatOfficialActivity.sendText(activity, text);
			// Returning true marks the key event as consumed.
			return true;
		}
	}
	return false;
}
}
