/*
 * Saves the image whose path is the activity's intent data to the gallery through AppUtils and the
 * permission helper. When the callback runs it shows the saved toast, whatever status or object it
 * receives.
 */
package com.velbetro.sayhi.profile;

import call.UpdateCallback;
import app.util.AppUtils;
import app.util.PermissionHelper;

import android.app.Activity;
import android.view.View;

import java.io.File;

import live.aha.ui.R;

final class SavePicClickListener implements View.OnClickListener {

	final Activity activity;
	final PermissionHelper permissionHelper;
	SavePicClickListener(Activity act, PermissionHelper ph) {
		activity = act;
		permissionHelper = ph;
	}
	@Override
	public final void onClick(View v) {
		final String path = activity.getIntent().getData().toString();
		final File img = new File(path);

		final UpdateCallback cb = new UpdateCallback() {
			@Override 
			public final void onUpdate(int status,Object obj) {
				AppUtils.showLongToast(activity,R.string.pic_saved);
			}
		};
		AppUtils.saveImageToGallery(activity,permissionHelper, img, cb);
		
	}

}
