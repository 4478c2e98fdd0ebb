/*
 * Makes its view visible when the animation it listens to ends; startIdleAnimations uses it to
 * reveal each arrow icon, hidden beforehand, once the icon's rotation finishes.
 */
package com.renlevik.view.arcmenu;

import android.view.View;
import android.view.animation.Animation;

final class ShowOnEndListener implements Animation.AnimationListener {
	
	final View view;
	
	ShowOnEndListener(View v) {
	  view = v;
	}

	@Override
	public final void onAnimationStart(Animation arg0) {
	}

	@Override
	public final void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public final void onAnimationEnd(Animation arg0) {
		view.setVisibility(View.VISIBLE);		
	}
	
}
