/*
 * Positive-button handler of the history redeem dialog. It opens a second dialog whose email field
 * is prefilled from the item's label. That dialog's OK button passes the typed address, the item
 * and a RedeemResultCallback to EmailSubmitClickListener, which starts the request. When the
 * result arrives, the callback writes it back into this listener's item and refreshes its adapter.
 */
package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;
import android.text.InputType;

import app.effect.PromptMeta;

import call.UpdateCallback;

import common.customview.CustomAlertBuilderEt;

import live.aha.ui.R;

final class EmailInputClickListener implements DialogInterface.OnClickListener {
    final ShowExchangeHistoryActivity.HistoryAdapter adapter;
    final PromptMeta item;

    EmailInputClickListener(ShowExchangeHistoryActivity.HistoryAdapter adapter, PromptMeta item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        final ShowExchangeHistoryActivity activity = this.adapter.outer;
        // The callback keeps this listener so it can reach both the item and the adapter when the
        // result comes back.
        final UpdateCallback callback = new RedeemResultCallback(this);

        {

            // Reads ShowExchangeActivity's static state; the value itself is not used.
            int defaultCrystals = ShowExchangeActivity.DEFAULT_VALUE;

            CustomAlertBuilderEt builder = new CustomAlertBuilderEt(activity, 1,
                    activity.getString(R.string.email));
            builder.setTitle(R.string.show_redeem_email_title);
            // Email keyboard with suggestions turned off.
            builder.mMessage.setInputType(
                    InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            );
            // Starts with the item's current label, which RedeemResultCallback replaces after a
            // successful request.
            builder.mMessage.setText(item.label);
            // Validation and the request happen in the OK handler; Cancel uses a listener that
            // does nothing.
            builder.setPositiveButton(R.string.ok, new EmailSubmitClickListener(builder, activity, item, callback))
                    .setNegativeButton(R.string.cancel, new EmptyDialogClickListener());
            builder.show();

            return;
        }
    }
}
