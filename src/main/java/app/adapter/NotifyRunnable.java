/*
 * A Runnable that calls notifyDataSetChanged on the given adapter when run, so it can be posted to
 * the UI thread.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

public final class NotifyRunnable implements Runnable {
    public final RecyclerView.Adapter<?> target;

    public NotifyRunnable(RecyclerView.Adapter<?> source) {
        this.target = source;
    }

    @Override
    public final void run() {
        RecyclerView.Adapter<?> source = this.target;
        // Any exception thrown by the refresh is swallowed, so a failed notify is silently
        // skipped.
        try {
            source.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }
}
