/*
 * DoneListener that opens JoinRoomDialog for the stored activity and peer id when onDone is
 * called. Any Exception thrown while showing the dialog is printed and dropped, so it never
 * reaches the caller.
 */
package app.listeners;

import androidx.fragment.app.FragmentActivity;

import chatroom.join.JoinRoomDialog;

import call.DoneListener;

public final class ShareCallback implements DoneListener {
    public final FragmentActivity activity;
    public final String peerId;

    public ShareCallback(FragmentActivity activity, String peerId) {
        this.activity = activity;
        this.peerId = peerId;
    }

    @Override
    public void onDone() {
        FragmentActivity activity = this.activity;
        String peerId = this.peerId;

        try {
            JoinRoomDialog.showJoinDialog(activity, peerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
