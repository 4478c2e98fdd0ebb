/*
 * Acts on a result code for one of two flows, chosen by kind. Kind 0 takes a
 * ResultDialogCallback's ChatActivity and an AlertDialog in data. Code 0 stores an add-friend
 * message, refreshes the menu and dismisses the dialog. Code 120 shows a not-enough-points toast,
 * opens the buy-points screen and finishes the activity, and any other code does nothing. Any
 * other kind treats context as an Activity and data as a record id. It deletes that record and
 * saves the code as the sync key only when FriendManager.isResultOk accepts the code.
 */
package com.velbetro.sayhi;

import app.util.AppUtils;

import android.app.Activity;
import android.content.ContentResolver;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import live.aha.ui.R;

import app.chat.UserPrefs;
import app.listeners.ActivityNavigator;

public final class ChatDialogRunnable implements Runnable {

    public final int kind;
    public final Object context;
    public final int code;
    public final Object data;

    public ChatDialogRunnable(Object ctx, int cd, int typ, Object data2) {
        this.kind = typ;
        this.context = ctx;
        this.code = cd;
        this.data = data2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final ResultDialogCallback itActivity = ((ResultDialogCallback) context);
                final AppCompatDialog dialog = (AlertDialog) data;
                final int resultCode = code;
                final ChatActivity activityActivity = itActivity.activity;

                try {
                    if (resultCode == 0) {
                        final ContentResolver cr = activityActivity.getContentResolver();
                        // The message is stamped with the server time, and the trailing (short) 2
                        // is passed through as given.
                        ChatDataHelper.insertMessageIfAbsent(
                                ChatDataHelper.getServerTime(), cr, activityActivity.peer.userId,
                                activityActivity.getString(R.string.add_friend_msg, activityActivity.peer.getMaskedName()),
                                (short) 2
                        );
                        // If the insert throws, the catch below skips both the menu refresh and
                        // the dismiss, so the dialog stays open.
                        activityActivity.updateMenuItems();
                        dialog.dismiss();
                    } else if (resultCode == 120) {
                        AppUtils.showLongToast(activityActivity, R.string.title_not_enough_points);
                        ActivityNavigator.openBuyPoints(activityActivity);
                        activityActivity.finish();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                final android.app.Activity activity = (Activity) this.context;
                final String recordId = (String) data;
                if (FriendManager.isResultOk(activity, this.code)) {
                    ChatDataHelper.deleteRecord(activity, recordId);
                    UserPrefs.setSyncKey(activity, this.code);
                }
        }
    }
}
