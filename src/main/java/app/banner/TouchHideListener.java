/*
 * Touch listener for the chat input that closes the smiley panel when a press begins while the
 * panel is open.
 */
package app.banner;

import android.view.MotionEvent;
import android.view.View;

final class TouchHideListener implements View.OnTouchListener {

	TouchHideListener(GiftAnimController giftAnimController) {
		mController = giftAnimController;
	}

	final GiftAnimController mController;

	@Override
	public final boolean onTouch(View v, MotionEvent m) {
		if (m.getAction() == MotionEvent.ACTION_DOWN) {
			if (mController.inputHelper.isPanelShowing()) {
				mController.inputHelper.togglePanel();
			}
		}
		// Returning false leaves the event unconsumed, so the text field still handles the touch
		// normally.
		return false;
	}
	
}
