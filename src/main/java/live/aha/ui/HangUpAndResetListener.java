/*
 * Click listener that first silences SoloCallingActivity's ringtone and then asks the activity to
 * hang up.
 */
package live.aha.ui;

import android.view.View;

final class HangUpAndResetListener implements View.OnClickListener {
    final SoloCallingActivity activity;
    HangUpAndResetListener(SoloCallingActivity soloCallingActivity) {
        activity = soloCallingActivity;
    }

    @Override
    public final void onClick(View view) {
        SoloCallingActivity activity = this.activity;
        SoloCallingActivity.silenceRingtone(activity);
        activity.onCallHangUp();
    }
}
