/*
 * Runnable that calls notifyDataSetChanged on an exchange adapter. Exceptions are caught, and
 * fillInStackTrace only records the trace, so nothing is printed or rethrown.
 */
package com.velbetro.sayhi.chatroom;

public final class ExchangeNotifyTask implements Runnable {
    public final ShowExchangeActivity.ExchangeAdapter target;

    public ExchangeNotifyTask(ShowExchangeActivity.ExchangeAdapter exchangeAdapterCallback) {
        this.target = exchangeAdapterCallback;
    }

    @Override
    public void run() {
        ShowExchangeActivity.ExchangeAdapter adapter = this.target;
        try {
            adapter.notifyDataSetChanged();
        }
        catch(Exception e) {
            e.fillInStackTrace();
        }
    }
}
