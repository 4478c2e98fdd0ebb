/*
 * Finishes the given activity when a dialog button is pressed. Before that it sets result code
 * 167, unless the stored code is 0, 1, 2 or 4.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

final class DialogFinishListener implements DialogInterface.OnClickListener {
    final int resultCode;
    final FragmentActivity activity;

    DialogFinishListener(int resultCode, FragmentActivity activity) {
        this.resultCode = resultCode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity a = this.activity;
        // For example, resultCode 3 sets 167, which SettingsNewActivity answers under request 1502
        // by opening feedback. resultCode 1 leaves the activity's result unchanged.
        if (resultCode != 0 &&
                resultCode != 1 &&
                resultCode != 2 &&
                resultCode != 4) {
            a.setResult(167);
        }
        a.finish();
    }
}
