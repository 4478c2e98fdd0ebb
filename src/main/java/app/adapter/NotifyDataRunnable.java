/*
 * Runnable that refreshes the adapter held by a callback holder: type 0 expects a
 * FriendListAdapter.FriendUpdateHolder and any other type a ChatAdapterHolder. Both branches
 * swallow exceptions.
 */
package app.adapter;

public final class NotifyDataRunnable implements Runnable {
    public final int type;
    public final Object target;
    /**
     * target comes before type; FriendUpdateHolder posts this runnable with type 0 on the UI
     * thread.
     */
    public NotifyDataRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        final int t=this.type;
        final Object o=this.target;
        switch (t) {
            case 0:
                final FriendListAdapter.FriendUpdateHolder h= (FriendListAdapter.FriendUpdateHolder) o ;
                try {
                    h.outer.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
                break;
            default:
                final ChatAdapterHolder a= (ChatAdapterHolder)o ;
                try {
                    a.outer.notifyDataSetChanged();
                } catch (Exception ignored) {}
                break;
        }
    }
}
