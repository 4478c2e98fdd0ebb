/*
 * Dialog click listener that does nothing; used as the Cancel button of the email input dialog.
 */
package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    public EmptyDialogClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
