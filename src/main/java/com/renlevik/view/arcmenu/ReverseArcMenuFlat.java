/*
 * Uses an ArcMenuQuarter with a plain, non-touchable center button, and replaces the base layout
 * rule.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flat arc menu laid out against the right edge of its parent
 */
public class ReverseArcMenuFlat extends ArcMenuFlat {

	public ReverseArcMenuFlat(Context context, AttributeSet attributeSet) {
		super(context, attributeSet, 0, new ArcMenuQuarter(context), false);
	}

	@Override
	protected final void onLayout(boolean z, int l, int t, int r, int b) {
		// The right edge is r less the parent's left padding, and the bottom sits at b. For
		// example, r 1080, padding 16, b 1920 and a 400 by 400 menu give bounds 664, 1520, 1064,
		// 1920.
		final View parent = (View) getParent();

		final int top = parent.getPaddingTop();
		final int right = r - parent.getPaddingLeft();

		final ArcMenuBase arcmenu = menu;
		arcmenu.layout(right - arcmenu.getMeasuredWidth(), b - arcmenu.getMeasuredHeight(), right,
				b);

		layoutCenterButton();
	}

	public ReverseArcMenuFlat(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i, new ArcMenuQuarter(context), false);
	}
}
