package app.adapter;

/**
 * Redraws the owner's adapter. Any exception is swallowed.
 */
public final class NotifyRunnable implements Runnable {
    public final AdapterOwner target;

    public NotifyRunnable(AdapterOwner source) {
        this.target = source;
    }

    @Override
    public final void run() {
        AdapterOwner source = this.target;
        try {
            source.owner.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }
}
