/*
 * Runnable posted by the history load callback. It gets the history activity's adapter through the
 * static getAdapter accessor and refreshes it, printing any exception instead of letting it
 * escape.
 */
package com.velbetro.sayhi.chatroom;

public final class HistoryNotifyTask implements Runnable {
    public final ShowExchangeHistoryActivity.HistoryLoadCallback callback;

    public HistoryNotifyTask(ShowExchangeHistoryActivity.HistoryLoadCallback loadCallback) {
        this.callback = loadCallback;
    }

    @Override
    public void run() {
        ShowExchangeHistoryActivity.HistoryLoadCallback historyLoadCallback = this.callback;
        try {

            ShowExchangeHistoryActivity.getAdapter(historyLoadCallback.outer).notifyDataSetChanged();
        } catch (Exception ee) {

            ee.printStackTrace();
        }
    }
}
