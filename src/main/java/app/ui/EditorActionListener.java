/*
 * Lets the keyboard's send action do the same as tapping the image view, by performing a click on
 * that view.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {

	public final ImageView imageView;

	public EditorActionListener(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public final boolean onEditorAction(TextView text, int id, KeyEvent keyEvent) {
		boolean handled = false;
		// 4 = EditorInfo.IME_ACTION_SEND
		if (id == 4) {
			imageView.performClick();
			handled = true;
		}
		// Other actions return false, so the editor's default handling still runs for them.
		return handled;
	}
}
