/*
 * Listens to a menu item's animation and, only when built with reveal set, posts a RefreshRunnable
 * with code 1 to the menu as that animation ends.
 */
package com.renlevik.view.arcmenu;

import android.view.animation.Animation;

final class ArcMenuAnimListener implements Animation.AnimationListener {
	final ArcMenuQuarter menu;
	final boolean reveal;

	ArcMenuAnimListener(ArcMenuQuarter menu, boolean reveal) {
		this.menu = menu;
		this.reveal = reveal;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (reveal) {
			RefreshRunnable menuRunnable = new RefreshRunnable(1,
					this);
			menu.postDelayed(menuRunnable, 0);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
