/*
 * Static helper that asks the crop activity for the given permissions under request code 201, so
 * the permission result comes back with that code.
 */
package app.ui;

import com.theartofdev.edmodo.cropper.CropImageActivity;

public final class CropPermissionRequester {

	public static void requestPermissions(CropImageActivity activity, String[] permissions) {
		activity.requestPermissions(permissions, 201);
	}
}
