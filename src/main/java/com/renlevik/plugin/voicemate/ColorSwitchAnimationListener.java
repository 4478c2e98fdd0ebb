/*
 * Finishes a color transition when its animation ends: the view takes the new background color,
 * and the covering view becomes invisible but keeps its layout space. The color is stored in
 * VoiceMateFragment2.lastColor, and any exception along the way is swallowed.
 */
package com.renlevik.plugin.voicemate;

import android.view.View;
import android.view.animation.Animation;

final class ColorSwitchAnimationListener implements Animation.AnimationListener {
	final View view;
	final int color;
	final View hiddenView;

	ColorSwitchAnimationListener(final View view, final View hiddenView, final int color) {
		this.view = view;
		this.color = color;
		this.hiddenView = hiddenView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		final int color2 = color;
		try {
			view.setBackgroundColor(color2);
			hiddenView.setVisibility(View.INVISIBLE);
			com.renlevik.plugin.voicemate.VoiceMateFragment2.lastColor = color2;
		} catch (Exception e) {
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
