/*
 * Runnable that refreshes the adapter behind an UpdateCallback holder: type 0 treats the target as
 * a ChatMessageAdapter.ContactDialogListener, and any other type as a
 * FriendListAdapter.FriendAdapterHolder. Either way it calls notifyDataSetChanged on the holder's
 * outer adapter.
 */
package app.adapter;

import call.UpdateCallback;

public final class AdapterNotifyRunnable implements Runnable {
    public final int type;
    public final UpdateCallback target;
    public AdapterNotifyRunnable(int type, UpdateCallback target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        final int t=this.type;
        final UpdateCallback o=this.target;
        switch (t) {
            case 0:
                final ChatMessageAdapter.ContactDialogListener cdl= (ChatMessageAdapter.ContactDialogListener)o  ;
                // In this branch a failed refresh is silently dropped.
                try {
                    cdl.outer.notifyDataSetChanged();
                } catch (Exception ignored) {}
                break;
            default:
                // FriendAdapterHolder.onUpdate posts this runnable with type 1 on the UI thread,
                // so this branch runs there.
                final FriendListAdapter.FriendAdapterHolder h= (FriendListAdapter.FriendAdapterHolder)o ;
                try {
                    h.outer.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
