/*
 * Runnable that shows the points-hint dialog fragment for a room on the activity's support
 * fragment manager; RoomNavigator.showRoomDialog posts it to the UI thread.
 */
package app.room;

import androidx.fragment.app.FragmentActivity;

import call.UpdateCallback;

public final class FragmentDialogTask implements Runnable {

    private final FragmentActivity activity;
    private final String roomId;
    private final String roomName;
    private final boolean showProgress;
    private final UpdateCallback callback;

    public FragmentDialogTask(FragmentActivity activity, String roomId, String roomName) {
        this.activity = activity;
        this.roomId = roomId;
        this.roomName = roomName;
        // This constructor always passes false and a null callback to showPointsHint.
        this.showProgress = false;
        this.callback = null;
    }

    @Override
    public final void run() {
        PointsHintDialogFragment.showPointsHint(
                activity.getSupportFragmentManager(), roomId, roomName, showProgress, callback);
    }
}
