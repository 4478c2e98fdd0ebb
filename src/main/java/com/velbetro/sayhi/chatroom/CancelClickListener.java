/*
 * No-op dialog click listener, used as the Cancel handler of the history adapter's redeem dialog.
 */
package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener() {}
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
