/*
 * OK-button handler of the email dialog: checks the entered address and, if it passes, runs a
 * FetchRoomStatusTask on the shared executor with the address, the item, the activity and the
 * caller's callback.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.DialogInterface;

import app.effect.PromptMeta;

import app.util.AppUtils;

import chatroom.join.FetchRoomStatusTask;

import com.velbetro.sayhi.SessionManager;

import common.customview.CustomAlertBuilderEt;

import call.UpdateCallback;

import live.aha.ui.R;

final class EmailSubmitClickListener implements DialogInterface.OnClickListener {
    final CustomAlertBuilderEt builder;
    final Activity activity;
    final PromptMeta item;
    final UpdateCallback callback;

    EmailSubmitClickListener(CustomAlertBuilderEt builder, ShowExchangeHistoryActivity activity, PromptMeta item, UpdateCallback callback) {
        this.builder = builder;
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String emailS = builder.mMessage.getText().toString().replace(" ", "");
        if (AppUtils.isValidEmail(emailS)) {
            SessionManager.executor.execute(new FetchRoomStatusTask(
                    emailS, item, this.activity, this.callback));
            return;
        }
        // An invalid address only shows a toast; no task runs and the callback is never called.
        AppUtils.showLongToast(activity, R.string.error_invalid_email);
    }
}
