/*
 * Runnable that reads the "st" status from a redeem response, shows a toast for the known statuses
 * and, on the exchange screen, refreshes the crystal counts.
 */
package com.velbetro.sayhi.chatroom;

import app.util.AppUtils;

import android.app.Activity;

import live.aha.ui.R;

import org.json.JSONObject;

public final class RedeemResultTask implements Runnable {
    public final JSONObject json;
    public final Activity  activity;

    public RedeemResultTask(JSONObject obj, Activity activity) {
        json = obj;
        this.activity = activity;
    }

    @Override
    public void run() {
        int status = -1;

        JSONObject obj = this.json;
        try {
            // A missing or non-integer "st" ends the task with no toast and no refresh.
            status = obj.getInt("st");
        } catch (Exception ignored) {
            return;
        }

        Activity activity = this.activity;
        try {
            // Statuses 1 and 2 each have their own toast; any other value shows nothing but still
            // reaches the refresh below.
            if ( status == 1 ) {
                AppUtils.showLongToast(activity, R.string.show_redeem_succeed_time);
            } else if ( status == 2 ) {
                AppUtils.showLongToast(activity, R.string.show_apply_request_sent);
            }

            // Only the exchange screen refreshes its crystal count; any other activity gets the
            // toast alone.
            if ( activity instanceof ShowExchangeActivity ) {
                ShowExchangeActivity a = (ShowExchangeActivity) activity;
                ShowExchangeActivity.refreshCrystals(a);
            }

        } catch (Exception ignored) {
        }
    }
}
