/*
 * Handles a click inside an AlertDialog in one of two ways picked by kind, with the two argument
 * slots holding different types per kind. Kind 0 reports a room through the list adapter. Every
 * other kind opens a store details page for a package name, and it closes the dialog only once
 * that page was launched.
 */
package com.dorraro.voice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.chatroom2.ChatRoomSummary;

public final class DialogActionClickListener implements android.view.View.OnClickListener {

    public final int kind;
    public final Object arguments0;
    public final Object arguments1;
    public final AlertDialog dialog;

    public DialogActionClickListener(Object arguments0, Object arguments1, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.arguments0 = arguments0;

        this.arguments1 = arguments1;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View v) {
        int i = kind;
        AlertDialog alertDialog = dialog;
        Object arguments1 = this.arguments1;
        Object arguments0 = this.arguments0;
        switch (i) {
            case 0:
                // arguments0 must be the adapter and arguments1 the ChatRoomSummary; a wrong
                // pairing fails with ClassCastException.
                BaseChatRoomListActivity.RoomListAdapter.reportRoom(((BaseChatRoomListActivity.RoomListAdapter) (arguments0)), ((ChatRoomSummary) (arguments1)), alertDialog);
                return;
            default:
                String str = ((String) (arguments0));
                Activity activity = ((Activity) (arguments1));
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse((("market://details?id=" + str) + "&referrer=utm_source%3Dvoiceroom%26utm_campaign%3Dcrosslaunch")));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app able to handle the URI the method returns here, so the dialog
                    // stays open.
                    return;
                }
                alertDialog.dismiss();
                return;
        }
    }
}
