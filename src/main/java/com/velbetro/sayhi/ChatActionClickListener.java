/*
 * Handles a click in a chat dialog in one of two ways fixed at construction. With sendRemote true
 * it sends a friend request to the chat's peer and hands the dialog to the result callback.
 * Otherwise it opens the points purchase screen and closes both the dialog and the chat activity.
 */
package com.velbetro.sayhi;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ActivityNavigator;

public final class ChatActionClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    public final boolean sendRemote;
    public final AlertDialog dialog;

    public ChatActionClickListener(ChatActivity activity, boolean sendRemote, AlertDialog dialog) {
        this.activity = activity;
        this.sendRemote = sendRemote;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        ChatActivity a = this.activity;
        final boolean isRemote = sendRemote;
        final AlertDialog d = dialog;
        // When sendRemote is true the dialog is not dismissed here; ResultDialogCallback receives
        // it along with the activity.
        if (isRemote) {
            FriendManager fm = FriendManager.getInstance();
            String hiid1 = a.peer.userId;
            fm.sendFriendRequest(a, hiid1, null, true, false, new ResultDialogCallback(a, d));
        } else {// purchase
            ActivityNavigator.openBuyPoints(a);
            // The dialog is dismissed before the activity finishes, so it does not outlive its
            // owner.
            d.dismiss();
            a.finish();
        }
    }
}
