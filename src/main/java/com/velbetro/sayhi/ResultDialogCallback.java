/*
 * Forwards a result's error code, together with a dialog, to a ChatDialogRunnable run on the
 * activity's UI thread; the message text is not passed on.
 */
package com.velbetro.sayhi;

import androidx.appcompat.app.AlertDialog;

import app.chat.StringResultListener;

final
class ResultDialogCallback implements StringResultListener {
    final ChatActivity activity;
    final AlertDialog dialog;

    ResultDialogCallback(ChatActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onResult(int errCode, String errMsg) {
        activity.runOnUiThread( new ChatDialogRunnable(this, errCode, 0, dialog));
    }
}
