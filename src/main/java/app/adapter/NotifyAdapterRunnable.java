package app.adapter;

/**
 * Refreshes the gift grid once a thumbnail has loaded. Errors are printed and not propagated.
 */
public final class NotifyAdapterRunnable implements Runnable {
    public final GiftAdapter owner;

    public NotifyAdapterRunnable(GiftAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final GiftAdapter aa = owner;
        try {
            aa.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
