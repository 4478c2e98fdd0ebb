/*
 * On the dialog's click, calls ChatDataHelper.deleteMessages with null as second argument, shows a
 * history-cleared toast and sets result code 168 on the activity. The which argument is ignored.
 */
package com.velbetro.sayhi;

import app.util.AppUtils;

import android.app.Activity;
import android.content.DialogInterface;

import live.aha.ui.R;

final class ClearHistoryListener implements DialogInterface.OnClickListener {

    final Activity activity;

    ClearHistoryListener(final Activity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Activity a = this.activity;
        ChatDataHelper.deleteMessages(a, null);
        AppUtils.showLongToast(a, R.string.history_cleared);
        a.setResult(168);
    }
}
