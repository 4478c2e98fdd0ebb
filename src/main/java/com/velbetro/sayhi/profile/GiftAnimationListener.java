/*
 * Listens to one gift image's animation on a FrameLayout. At start, a nonzero type posts a
 * ViewUpdateTask for the layout. At end, a GiftEndRunnable is posted with the type, layout, image
 * and refresh listener. Posting defers both to the layout's message queue instead of running them
 * inside the animation callback.
 */
package com.velbetro.sayhi.profile;

import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import profileui.GiftEndRunnable;
import profileui.ViewUpdateTask;

final class GiftAnimationListener implements Animation.AnimationListener {
	final int type;
	final FrameLayout layout;
	final ImageView imageView;
	final com.velbetro.sayhi.profile.ReceivedGiftsActivity.GiftRefreshListener callback;
	
	GiftAnimationListener(int type, FrameLayout layout,
			ImageView image,com.velbetro.sayhi.profile.ReceivedGiftsActivity.GiftRefreshListener cb){
	this.type=type;
	this.layout=layout;
	imageView=image;
	callback=cb;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		layout.post(new GiftEndRunnable(type,layout,imageView,callback));
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
		final int tp= type;
		if (tp!=0) {
			layout.post(new ViewUpdateTask(layout, tp, 0));
		}
		
	}
}
