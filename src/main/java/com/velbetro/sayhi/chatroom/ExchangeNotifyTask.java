package com.velbetro.sayhi.chatroom;

/**
 * Posted to the UI thread to repaint the exchange adapter. Exceptions are caught and not rethrown.
 */
public final class ExchangeNotifyTask implements Runnable {
    public final ShowExchangeActivity.ExchangeAdapterCallback target;

    public ExchangeNotifyTask(ShowExchangeActivity.ExchangeAdapterCallback exchangeAdapterCallback) {
        this.target = exchangeAdapterCallback;
    }

    @Override
    public void run() {
        ShowExchangeActivity.ExchangeAdapterCallback callback = this.target;
        try {
            callback.adapter.notifyDataSetChanged();
        }
        catch(Exception e) {
            e.fillInStackTrace();
        }
    }
}
