/*
 * Handles the confirm click of the cashout email dialog. It reads the typed address and checks it.
 * It stores the address on the cashout activity and, if connectivity is available, queues a
 * DeferredTask on the shared executor. A CashoutResultCallback, bound to the same view holder and
 * item, reports the outcome as a toast.
 */
package com.velbetro.sayhi.chatroom;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.chat.action.DeferredTask;

import app.effect.PurchaseInfo;

import app.util.AppUtils;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.SessionManager;

import live.aha.ui.R;

public final class CashoutEmailClickListener implements View.OnClickListener {
    public final CrystalCashoutActivity.CashoutViewHolder owner;
    public final AlertDialog dialog;
    public final PurchaseInfo item;

    public CashoutEmailClickListener(CrystalCashoutActivity.CashoutViewHolder vh, AlertDialog dialog, PurchaseInfo item) {
        owner = vh;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onClick(View v) {

        CrystalCashoutActivity.CashoutViewHolder cashoutViewHolder = this.owner;

        String email = ((EditText) dialog.findViewById(R.id.et)).getText().toString().toLowerCase().trim();
        // An empty field does nothing: no toast, no request, and the dialog stays open.
        if (email.length() > 0) {
            // An invalid address only shows a toast and leaves the dialog open for correction.
            if (!AppUtils.isValidEmail(email)) {
                AppUtils.showLongToast(cashoutViewHolder.activity, R.string.error_invalid_email);
            } else {
                // The email is stored first and read back through getEmail, so the task receives
                // the value the activity now holds.
                CrystalCashoutActivity.setEmail(cashoutViewHolder.outer, email);
                final PurchaseInfo willRedeem = this.item;
                String key = willRedeem.key;
                String email1 = CrystalCashoutActivity.getEmail(this.owner.outer);
                CashoutResultCallback callback = new CashoutResultCallback(this.owner, willRedeem);

                // When checkConnectivity returns false no task is queued, but the dialog is still
                // dismissed below.
                if (BaseRequest.checkConnectivity(cashoutViewHolder.activity, callback)) {
                    SessionManager.executor.execute(
                            new DeferredTask(cashoutViewHolder.activity, key, email1, callback, 1));
                }
                // A failing dismiss, for example on a window that is already gone, is ignored.
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
