/*
 * Runnable run once a contact request has been accepted. Position 0 shows the request-accepted
 * toast on the listener's activity, and when that activity is a ChatActivity its menu items are
 * refreshed.
 */
package app.adapter;

import app.util.AppUtils;

import android.app.Activity;

import com.velbetro.sayhi.ChatActivity;

import live.aha.ui.R;

public final class ContactAcceptedRunnable implements Runnable {
    public final ChatMessageAdapter.ContactClickListener.AcceptCallback outerListener;
    public final int position;

    public ContactAcceptedRunnable(ChatMessageAdapter.ContactClickListener.AcceptCallback outerListener, int position) {
        this.outerListener = outerListener;
        this.position = position;
    }

    @Override
    public void run() {
        final ChatMessageAdapter.ContactClickListener listener=outerListener.listener;
        final int position=this.position;
        // Any exception, including a null in the listener chain, is printed and swallowed, so run
        // never throws to the posting thread.
        try {
            // Only position 0 shows the toast; other values only refresh the menu.
            if (position == 0) {
                AppUtils.showLongToast(listener.outer.activity, R.string.add_contact_request_accepted);
            }
            final Activity a = listener.outer.activity;
            if (a instanceof ChatActivity) {
                ((ChatActivity) a).updateMenuItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
