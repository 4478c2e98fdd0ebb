package app.adapter;

/**
 * Refreshes the adapter behind a FriendUpdateAdapter. Errors are printed and not propagated.
 */
public final class NotifyAdapterRunnable implements Runnable {
    public final GiftAdapter.FriendUpdateAdapter owner;

    public NotifyAdapterRunnable(GiftAdapter.FriendUpdateAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final GiftAdapter.FriendUpdateAdapter aa = owner;
        try {
            aa.outer.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
