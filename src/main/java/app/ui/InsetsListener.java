/*
 * Window-insets listener that feeds inset sizes into a SeekRangeViewModel and then passes the same
 * insets to an optional next listener. It always returns CONSUMED, so child views receive no
 * insets from this call.
 */
package app.ui;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsListener implements OnApplyWindowInsetsListener {

	public final boolean consumeBottom;
	public final SeekRangeViewModel insetsHandler;
	public final OnApplyWindowInsetsListener nextListener;

	public InsetsListener(boolean consumeBottom, SeekRangeViewModel insetsHandler,
			OnApplyWindowInsetsListener nextListener) {
		this.consumeBottom = consumeBottom;
		this.insetsHandler = insetsHandler;
		this.nextListener = nextListener;
	}

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
		boolean consumeBottom = this.consumeBottom;
		SeekRangeViewModel insetsHandler = this.insetsHandler;
		// Only when consumeBottom is set does the left range get the IME bottom inset and the
		// navigation bar bottom inset; e.g. a keyboard of 900 and a bar of 48 give updateLeft(900,
		// 48, false).
		if (consumeBottom) {
			// 8 = ime(), 2 = navigationBars()
			insetsHandler.updateLeft(insets.getInsets(8).bottom, insets.getInsets(2).bottom, false);
		}
		// 7 = systemBars()
		Insets imeInsets = insets.getInsets(7);
		// The range receives the top and bottom of the type-7 insets regardless of consumeBottom.
		insetsHandler.updateRange(imeInsets.top, imeInsets.bottom);
		OnApplyWindowInsetsListener next = nextListener;
		if (next != null) {
			// The next listener's returned insets are discarded.
			next.onApplyWindowInsets(v, insets);
		}
		return WindowInsetsCompat.CONSUMED;
	}
}
