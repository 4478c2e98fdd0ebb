package com.velbetro.sayhi.chatroom;

/**
 * Posted to the UI thread to repaint the cashout adapter. Any failure is only logged.
 */
public final class CashoutNotifyTask implements Runnable {
    public final CrystalCashoutActivity.CashoutAdapterCallback target;

    public CashoutNotifyTask(CrystalCashoutActivity.CashoutAdapterCallback callback) {
        this.target = callback;
    }

    @Override
    public void run() {
        CrystalCashoutActivity.CashoutAdapterCallback cashoutAdapterCallback = this.target;
        try {

            cashoutAdapterCallback.adapter.notifyDataSetChanged();
        } catch (Exception ee) {

            ee.printStackTrace();
        }
    }
}
