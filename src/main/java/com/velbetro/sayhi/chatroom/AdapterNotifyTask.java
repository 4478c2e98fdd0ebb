/*
 * Runnable that refreshes a RecyclerView adapter when run; HistoryAdapterCallback posts it to the
 * UI thread with runOnUiThread.
 */
package com.velbetro.sayhi.chatroom;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterNotifyTask implements Runnable {
    public final RecyclerView.Adapter adapter;
    public final int type;

    public AdapterNotifyTask(int intType, RecyclerView.Adapter adp) {
        type = intType;
        adapter = adp;
    }

    @Override
    public void run() {
        // Type 0 casts the adapter to the exchange adapter and any other value to the history
        // adapter; a failed cast or notify is swallowed, so a mismatched type does nothing.
        if (type == 0) {
            try {
                ((ShowExchangeActivity.ExchangeAdapter)adapter).notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        } else {
            try {
                ((ShowExchangeHistoryActivity.HistoryAdapter)adapter).notifyDataSetChanged();
            } catch (Exception ignored) {
            }

        }
    }
}
