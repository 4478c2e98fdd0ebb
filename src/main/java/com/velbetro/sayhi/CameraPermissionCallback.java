/*
 * Handles a camera permission result: on grant it launches the camera and keeps the returned photo
 * URI in a shared static field, and on denial it supplies a message pointing to the settings
 * screen.
 */
package com.velbetro.sayhi;

import app.util.AppUtils;
import app.util.PermissionHelper;

import android.app.Activity;
import android.content.pm.PackageManager;

import live.aha.ui.R;

final class CameraPermissionCallback implements PermissionHelper.PermissionCallback {

final Activity activity;

CameraPermissionCallback(final Activity activity) {
	this.activity = activity;
}

@Override
public final String getDeniedMessage(final int requestCode) {
	return activity.getString(R.string.permission_camera_set_in_settings);
}

@Override
public final String getRationaleMessage(final int requestCode) {
	return "";
}

@Override
public final void onResult( final int resultCode, final int grantResult) {
	if (grantResult == PackageManager.PERMISSION_GRANTED) {
        // Only the grant result is checked; resultCode is ignored, and the URI is stored in the
        // static AppUtils.pendingPhotoUri rather than returned.
        AppUtils.pendingPhotoUri = ChatDataHelper.launchCamera(activity, "image.jpg", false);
    }
}

}
