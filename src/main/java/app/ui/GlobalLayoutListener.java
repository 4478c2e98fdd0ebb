/*
 * On each layout pass, measures how far the anchor view's bottom reaches below the window's
 * visible frame. It reports that distance to the SeekRangeViewModel held in the handler's activity
 * field, keeping the model's current right-range second value.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final View rootView;
	public final View anchorView;
	public final ConnectCallback keyboardHandler;

	public GlobalLayoutListener(View rootView, View anchorView, FragmentTransitionListener keyboardHandler) {
		this.rootView = rootView;
		this.anchorView = anchorView;
		this.keyboardHandler = keyboardHandler;
	}

	@Override
	public final void onGlobalLayout() {
		Rect visibleFrame = new Rect();
		rootView.getWindowVisibleDisplayFrame(visibleFrame);
		Rect anchorRect = new Rect();
		anchorView.getGlobalVisibleRect(anchorRect);
		// The overlap is positive when the anchor sits below the visible frame; e.g. anchor bottom
		// 1800 and visible bottom 1200 give 600. It is negative when there is room to spare.
		int overlap = anchorRect.bottom - visibleFrame.bottom;
		SeekRangeViewModel model = (SeekRangeViewModel) ((FragmentTransitionListener) keyboardHandler).activity;
		int[] is = (int[]) model.getRightRange().getValue();
		// If there is no right range yet, 0 is passed as the second value.
		model.updateLeft(overlap, is == null ? 0 : is[1], false);
	}
}
