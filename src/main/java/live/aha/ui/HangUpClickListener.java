/*
 * Click listener that ends the call by calling the activity's onCallHangUp, without touching the
 * ringtone.
 */
package live.aha.ui;

import android.view.View;

final class HangUpClickListener implements View.OnClickListener {
    final SoloCallingActivity activity;

    HangUpClickListener(SoloCallingActivity soloCallingActivity) {
        activity = soloCallingActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.onCallHangUp();
    }
}
