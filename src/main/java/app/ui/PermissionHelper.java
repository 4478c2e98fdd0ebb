/*
 * Static helpers that check for and request the camera permission.
 */
package app.ui;

import android.content.Context;

import com.theartofdev.edmodo.cropper.CropImageActivity;

public final class PermissionHelper {
    /**
     * Returns the PackageManager grant constant, PERMISSION_GRANTED or PERMISSION_DENIED, not a
     * boolean.
     */
    public static int hasCameraPermission(Context context) {
        return context.checkSelfPermission("android.permission.CAMERA");
    }

    public static void requestCameraPermission(CropImageActivity activity, String[] permissions) {
        // The outcome arrives in the activity's onRequestPermissionsResult under request code
        // 2011.
        activity.requestPermissions(permissions, 2011);
    }
}
