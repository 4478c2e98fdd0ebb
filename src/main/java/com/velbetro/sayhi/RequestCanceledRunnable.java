/*
 * Shows a long toast saying the account-deletion request was canceled; DeleteAccountCallback posts
 * it to the UI thread.
 */
package com.velbetro.sayhi;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import live.aha.ui.R;

final class RequestCanceledRunnable implements Runnable {
    final FragmentActivity activity;

    RequestCanceledRunnable(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        //notify with toast
        try {
            AppUtils.showLongToast(activity, R.string.delete_account_request_canceled);
        } catch (Exception ignored) {

        }
    }
}
