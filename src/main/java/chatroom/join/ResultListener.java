/*
 * Forwards each split-install state update to JoinRoomDialog.onStatusUpdate for its owning dialog.
 * updateListening adds and removes it as the dialog resumes and pauses.
 */
package chatroom.join;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;

public final class ResultListener implements SplitInstallStateUpdatedListener {
    public final JoinRoomDialog owner;

    public ResultListener(JoinRoomDialog joinRoomDialog) {
        this.owner = joinRoomDialog;
    }

    @Override
    public final void onStateUpdate(SplitInstallSessionState state) {
        JoinRoomDialog.onStatusUpdate(this.owner, state);
    }
}
