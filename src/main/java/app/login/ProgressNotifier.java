/*
 * Throttles progress callbacks for one GraphRequest. addTotal grows the expected total, and
 * addProgress accumulates progress. addProgress calls notifyIfNeeded once the threshold has passed
 * since the last notice, or once the total is reached. notifyIfNeeded posts a CallbackRunnable to
 * the handler, or runs the callback inline when there is no handler, then records the accumulated
 * count.
 */
package app.login;

import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

public final class ProgressNotifier {
    private final Handler handler;
    private final GraphRequest request;
    private final long threshold;
    private long accumulated;
    private long lastNotified;
    private long expectedTotal;

    public ProgressNotifier(Handler handler, GraphRequest graphRequest) {
        this.handler = handler;
        this.request = graphRequest;
        this.threshold = FacebookSdk.p();
    }

    public final void addProgress(long progress) {
        this.accumulated += progress;
        // With threshold 100 and lastNotified 0, adding 60 and then 50 reaches 110 and notifies,
        // and lastNotified becomes 110. While expectedTotal is 0, this test is always true.
        if (this.accumulated >= this.lastNotified + this.threshold
                || this.accumulated >= this.expectedTotal) {
            notifyIfNeeded();
        }
    }

    public final void addTotal(long total) {
        this.expectedTotal += total;
    }

    public final void notifyIfNeeded() {
        if (this.accumulated <= this.lastNotified) {
            return;
        }

        GraphRequest.b_2 callback = this.request.l();
        long total = this.expectedTotal;
        // No notice is sent when the total is still zero or the callback isn't a GraphRequest.f_2.
        // lastNotified then stays unchanged, so a later call tries again.
        if (total <= 0L || !(callback instanceof GraphRequest.f_2)) {
            return;
        }

        long progress = this.accumulated;
        Handler handler = this.handler;
        // Without a handler the callback runs on the current thread.
        Boolean posted = handler == null ? null : handler.post(new CallbackRunnable(callback, progress, total));
        if (posted == null) {
            ((GraphRequest.f_2) callback).b();
        }
        this.lastNotified = this.accumulated;
    }
}
