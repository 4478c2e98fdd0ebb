/*
 * Plays an animation set together with a frame animation on one view, and hands its end to
 * FadeOutListener. That listener later hides the view and can finish the activity.
 */
package app.util;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationSet;

final class FadeOutTask implements Runnable {
	final AnimationSet animationSet;
	final AnimationDrawable drawable;
	final View view;
	final Activity activity;
	final boolean finishActivity;

	FadeOutTask(AnimationSet animationSet, AnimationDrawable drawable, View view, Activity activity, boolean finishActivity){
		this.animationSet=animationSet;
		this.drawable=drawable;
		this.view=view;
		this.activity=activity;
		this.finishActivity=finishActivity;
	}

	@Override
	public final void run() {
		final var holder = new AnimationHelper.AnimationHolder(animationSet, drawable, view);
		// A view that an earlier play hid (an in-call animation view is reused) shows again.
		view.setVisibility(View.VISIBLE);
		// The listener is attached before start() is called, so the end of this run is always
		// delivered to it.
		animationSet.setAnimationListener(new FadeOutListener(this));
		holder.start();
	}
}
