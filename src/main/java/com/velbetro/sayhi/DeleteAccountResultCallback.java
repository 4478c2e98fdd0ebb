/*
 * Handles the answer to a new account-deletion request sent with a reason. On result 0 or 195 the
 * delete flag is stored as true and a done toast is shown. On any other result the reason text, if
 * non-empty, is shown.
 */
package com.velbetro.sayhi;

import androidx.fragment.app.FragmentActivity;

import app.chat.StringResultListener;

import app.util.AppUtils;

import live.aha.ui.R;

final class DeleteAccountResultCallback implements StringResultListener {
    final FragmentActivity activity;

    DeleteAccountResultCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, String reason) {
        // The work is posted with runOnUiThread, so onResult can be called from any thread.
        Runnable runnable = () -> {
            try {
                if (result == 0) {
                    SettingsAccountNewActivity.AccountViewModel.getInstance(activity).setDeleteRequested(activity, true);
                    AppUtils.showLongToast(activity, R.string.delete_account_done);
                } else if (result == 195) {
                    SettingsAccountNewActivity.AccountViewModel.getInstance(activity).setDeleteRequested(activity, true);
                    AppUtils.showLongToast(activity, R.string.delete_account_done);
                } else {
                    if (reason != null && reason.length() > 0) {
                        AppUtils.showLongToast(activity, reason);
                    }
                }
            } catch (Exception ignored) {

            }

        };
        activity.runOnUiThread(runnable);
    }
}
