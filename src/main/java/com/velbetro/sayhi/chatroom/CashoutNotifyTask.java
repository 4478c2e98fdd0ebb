/*
 * Runnable that calls notifyDataSetChanged on a cashout adapter when run; any exception is printed
 * instead of escaping the Runnable.
 */
package com.velbetro.sayhi.chatroom;

public final class CashoutNotifyTask implements Runnable {
    public final CrystalCashoutActivity.CashoutAdapter target;

    public CashoutNotifyTask(CrystalCashoutActivity.CashoutAdapter callback) {
        this.target = callback;
    }

    @Override
    public void run() {
        CrystalCashoutActivity.CashoutAdapter adapter = this.target;
        try {

            adapter.notifyDataSetChanged();
        } catch (Exception ee) {

            ee.printStackTrace();
        }
    }
}
