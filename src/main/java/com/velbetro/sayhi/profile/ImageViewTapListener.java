/*
 * On any touch, shows the zoom controls of ImageViewActivity2 and schedules their hiding. It
 * returns false so that the view's own touch handling still runs.
 */
package com.velbetro.sayhi.profile;

import android.view.MotionEvent;
import android.view.View;

final class ImageViewTapListener implements View.OnTouchListener{

	final ImageViewActivity2 activity;
	
	ImageViewTapListener(ImageViewActivity2 act) {
		activity=act;
	}
	
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		ImageViewActivity2.showZoomControls(activity);
		ImageViewActivity2.scheduleHideZoom(activity);
		
		return false;
	}

}
