/*
 * Runs MatchFlipActivity's permission chain. A granted camera request (code 106) starts a
 * record-audio request (code 105) with this same callback. A granted audio request turns autoPlay
 * off and sets up the pager. A non-zero status for either request finishes the activity. The
 * messages follow the same two codes, and unknown codes get an empty string.
 */
package live.aha.ui;

import app.util.PermissionHelper;

final class RecordPermissionCallback implements PermissionHelper.PermissionCallback {
    final MatchFlipActivity activity;

    RecordPermissionCallback(MatchFlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int reqCode, int permStatus) {
        MatchFlipActivity act = this.activity;
        if (permStatus == 0) {
            // A granted status with a code other than 105 or 106 does nothing.
            if (reqCode != 105) {
                if (reqCode == 106) {
                    PermissionHelper helper = MatchFlipActivity.getPermissionHelper(act);
                    helper.requestPermission("android.permission.RECORD_AUDIO", 105, this);
                }
            } else {
                act.autoPlay = false;
                MatchFlipActivity.setupPager(act);

            }
        } else {
            // Any non-zero status closes the activity, whatever the request code, so denying
            // either permission ends the screen.
            act.finish();
        }
    }

    @Override
    public final String getRationaleMessage(int reqCode) {
        MatchFlipActivity matchflipact = this.activity;
        if (reqCode != 105) {
            if (reqCode != 106) {
                return "";
            }
            return matchflipact.getString(R.string.permission_camera_explain);
        }
        return matchflipact.getString(R.string.permission_record_audio_explain);
    }

    @Override
    public final String getDeniedMessage(int reqCode) {
        MatchFlipActivity matchflipact = this.activity;
        if (reqCode != 105) {
            if (reqCode != 106) {
                return "";
            }
            return matchflipact.getString(R.string.permission_camera_set_in_settings);
        }
        // For the audio request the denied text reuses the rationale string. No separate settings
        // string is used here.
        return matchflipact.getString(R.string.permission_record_audio_explain);
    }
}
