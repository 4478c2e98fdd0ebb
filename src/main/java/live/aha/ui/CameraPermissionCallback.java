/*
 * Handles the result of the camera permission request for MainActivity. Status 0 builds the
 * activity's views. Status 1 or 4 asks for the camera again through the activity's
 * PermissionHelper, with request code 105 and this same callback, so the loop repeats until
 * another status arrives. Status 2 or 3 closes the activity, and any other status does nothing.
 * The rationale and denied texts come from camera string resources, whatever the request code.
 */
package live.aha.ui;

import app.util.PermissionHelper;

final class CameraPermissionCallback implements PermissionHelper.PermissionCallback {
    final MainActivity activity;

    CameraPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int reqCode, int permStatus) {
        MainActivity mainactivity = this.activity;
        if (permStatus == 0) {
            MainActivity.setupViews(mainactivity);

            return;
        }
        if (permStatus == 1 || permStatus == 4) {
            PermissionHelper helper = MainActivity.getPermissionHelper(mainactivity);
            // This callback is passed again, so the next result of the repeated request also comes
            // back to onResult.
            helper.requestPermission("android.permission.CAMERA", 105, this);

            return;
        }
        if (permStatus == 3 || permStatus == 2) {
            mainactivity.finish();
        }
    }

    @Override
    public final String getRationaleMessage(int reqCode) {
        String rationale = activity.getString(R.string.permission_camera_explain);

        return rationale;
    }

    @Override
    public final String getDeniedMessage(int reqCode) {
        String denied = activity.getString(R.string.permission_camera_set_in_settings);

        return denied;
    }
}
