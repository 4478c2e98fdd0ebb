/*
 * Wraps one notifyItemChanged call for a fixed adapter position so it can be posted as a Runnable;
 * any exception it throws is printed and swallowed.
 */
package com.velbetro.sayhi.viewhelper;

public final class NotifyItemRunnable implements Runnable {
    public final AnimListActivity.AnimAdapter adapter;
    public final int position;

    public NotifyItemRunnable(AnimListActivity.AnimAdapter _adapter,
                              int _position) {
        adapter = _adapter;
        position = _position;
    }

    @Override
    public final void run() {
        try {
            adapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
