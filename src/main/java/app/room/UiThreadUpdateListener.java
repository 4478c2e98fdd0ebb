/*
 * Update callback that, for status 0 while the activity is alive, posts
 * RoomController.onSeatTapped with the stored room id, activity, controller and text to the UI
 * thread.
 */
package app.room;

import androidx.fragment.app.FragmentActivity;

import com.dorraro.voice.RoomController;

import call.UpdateCallback;

public final class UiThreadUpdateListener implements UpdateCallback {
    private final RoomController owner;
    private final FragmentActivity fragmentActivity;
    private final int roomId;
    private final String text;

    public UiThreadUpdateListener(int roomId, FragmentActivity fragmentActivity, RoomController owner, String text) {
        this.owner = owner;
        this.fragmentActivity = fragmentActivity;
        this.roomId = roomId;
        this.text = text;
    }

    @Override
    public final void onUpdate(int status, Object data) {
        // A non-zero status, or an activity that is destroyed or finishing, drops the update
        // before anything is posted; data is never read.
        if (status != 0
                || fragmentActivity.isDestroyed()
                || fragmentActivity.isFinishing()) {
            return;
        }
        fragmentActivity.runOnUiThread(() -> RoomController.onSeatTapped(roomId, fragmentActivity, owner, text));
    }
}
