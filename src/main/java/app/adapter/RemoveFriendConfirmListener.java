/*
 * Click listener for the Yes action of the remove-friend dialog; it hands the adapter, dialog and
 * friend id to FriendListAdapter.removeFriend, which dismisses the dialog and starts the removal.
 */
package app.adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class RemoveFriendConfirmListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final String friendId;
    public final FriendListAdapter adapter;


    public RemoveFriendConfirmListener(FriendListAdapter adapter,AlertDialog dialog, String friendId) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.friendId = friendId;
    }

    @Override
    public void onClick(View v) {
        FriendListAdapter.removeFriend(adapter, dialog, friendId);
    }
}
