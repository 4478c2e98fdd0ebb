/*
 * Text watcher that swaps an action button's icon as the user types: an empty field shows the
 * voice icon, and any other text shows the send icon. Only afterTextChanged acts, so the icon
 * always reflects the whole current text rather than a single edit.
 */
package com.renlevik.plugin.voicemate;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ImageView;

import live.aha.ui.R;

final class SendButtonWatcher implements TextWatcher {
    final ImageView sendButton;

    SendButtonWatcher(ImageView imageView) {
        super();
        sendButton = imageView;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            sendButton.setImageResource(R.drawable.bt_voice);
        } else {
            sendButton.setImageResource(R.drawable.bt_send);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
