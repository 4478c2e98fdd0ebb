/*
 * Saves the image whose path is the activity's intent data to the gallery through AppUtils and the
 * permission helper. Whatever status the save reports, it then posts a ShareImageTask with the
 * callback's object to the UI thread. Exceptions thrown during setup, such as missing intent data,
 * are caught and logged.
 */
package com.velbetro.sayhi.profile;

import call.UpdateCallback;
import app.util.AppUtils;
import app.util.PermissionHelper;

import android.app.Activity;
import android.view.View;

import profileui.ShareImageTask;

import java.io.File;

final class ProcessPicClickListener implements View.OnClickListener {

	final Activity activity;
	final PermissionHelper permissionHelper;
	
	ProcessPicClickListener(Activity act, PermissionHelper ph) {
		this.activity = act;
		this.permissionHelper=ph;
	}
	
	@Override
	public final void onClick(View v) {
		try {
			final String path = activity.getIntent().getData().toString();
			final File img = new File(path);
			AppUtils.saveImageToGallery(activity, permissionHelper,
		 img,new UpdateCallback() {
					
					@Override
					public final void onUpdate(int status, Object obj) {
						activity.runOnUiThread(new ShareImageTask(obj, activity));
					}
				});
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



}
