/*
 * Cancel listener that holds a RewardedVideoHelper; cancelling the dialog triggers no action and
 * the helper is never used.
 */
package app.room;

import android.content.DialogInterface;

import com.dorraro.voice.RewardedVideoHelper;

public final class RoomCancelListener implements DialogInterface.OnCancelListener {
    public final RewardedVideoHelper owner;

    public RoomCancelListener(RewardedVideoHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing to do when the dialog is cancelled
    }
}
