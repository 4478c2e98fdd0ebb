/*
 * Passes each touch event first to a delegate listener, then to the activity's gesture detector,
 * then to its scale detector. It ignores the delegate's return value and always returns true,
 * consuming the event so that the rest of the gesture keeps arriving.
 */
package com.velbetro.sayhi.profile;

import android.view.MotionEvent;
import android.view.View;

final class ImageViewTouchListener implements View.OnTouchListener{
	final ImageViewActivity2 activity;
	final View.OnTouchListener delegate;
	
	ImageViewTouchListener(ImageViewActivity2 a,
			View.OnTouchListener delegate) {
		this.activity =a;
		this.delegate=delegate;
	}
	
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		delegate.onTouch(v,event);
		ImageViewActivity2.getGestureDetector(activity).onTouchEvent(event);
		ImageViewActivity2.getScaleDetector(activity).onTouchEvent(event);
		
		return true;
	}
	                      
	                      
	                      
}
