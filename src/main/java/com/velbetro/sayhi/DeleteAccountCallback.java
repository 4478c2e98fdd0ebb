/*
 * Handles the answer to a resent account-deletion request from the account settings screen. A zero
 * result clears the stored delete flag and shows a canceled toast. Any other result shows the
 * given reason, if there is one.
 */
package com.velbetro.sayhi;

import androidx.fragment.app.FragmentActivity;

import app.chat.StringResultListener;

final class DeleteAccountCallback implements StringResultListener {
    final SettingsAccountNewActivity.AccountPreferenceFragment fragment;
    final SettingsAccountNewActivity.AccountViewModel model;

    DeleteAccountCallback(SettingsAccountNewActivity.AccountPreferenceFragment fragment, SettingsAccountNewActivity.AccountViewModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public final void onResult(int result, String reason) {
        FragmentActivity activity = fragment.getActivity();
        // The fragment may be detached by the time the answer arrives; in that case nothing is
        // updated.
        if (activity == null) {
            return;
        }
        if (result == 0) {// canceled
            // Writes false to the "aCcDel" preference and posts it to the LiveData, whose observer
            // updates the delete entry.
            model.setDeleteRequested(activity, false);
            activity.runOnUiThread(new RequestCanceledRunnable(activity));
        } else if (reason != null && reason.length() > 0) {
            activity.runOnUiThread(new UiRunnable(1, activity, reason));
        }
    }
}
