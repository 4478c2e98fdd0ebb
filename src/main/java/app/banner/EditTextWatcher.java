/*
 * Text watcher for the chat input. On every change it refilters the suggestion popup, tints the
 * send button while there is text and clears the tint when the field empties, and adds smiley
 * image spans. The controller's animating flag records whether the tint is on, so the filter is
 * only set or cleared on a transition between empty and non-empty.
 */
package app.banner;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;

import app.chat.ui.SmileyManager;

final class EditTextWatcher implements TextWatcher {

	EditTextWatcher(GiftAnimController controller) {
		mController = controller;
	}
	
	final GiftAnimController mController;

	@Override
	public final void onTextChanged(CharSequence s, int start,
			int before, int count) {
		GiftAnimController controller = mController;
		controller.giftPanel.filter(s);
		if (s.length() > 0) {
			if ( !controller.animating ) {
				controller.animating = true;
				controller.sendButton.getDrawable().setColorFilter(0xff77c2f3, android.graphics.PorterDuff.Mode.SRC_ATOP);
			}
			// Spans are rebuilt when more than one character arrives at once or when the text is
			// shorter than 10 characters; single keystrokes into longer text skip the rescan.
			if ( count > 1 ) { // on pasted
				// The cast holds because an EditText's text is an Editable, which extends
				// Spannable.
				SmileyManager.getInstance(controller.activity).addImageSpans((Spannable) s);
			} else if ( s.length() < 10 ) { 
				SmileyManager.getInstance(controller.activity).addImageSpans((Spannable) s);
			}
		} else {
			if ( controller.animating ) {
				controller.animating = false;
				controller.sendButton.getDrawable().clearColorFilter();
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start,
			int count, int after) { /* empty */ }

	@Override
	public final void afterTextChanged(Editable s) { /* empty */ }
}
