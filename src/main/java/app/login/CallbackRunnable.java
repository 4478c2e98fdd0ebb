/*
 * Wraps a GraphRequest callback so a Handler can run it later; run() casts it to GraphRequest.f_2
 * and calls b().
 */
package app.login;

import com.facebook.GraphRequest;

public final class CallbackRunnable implements Runnable {
    public final GraphRequest.b_2 callback;

    public CallbackRunnable(GraphRequest.b_2 callback, long progress, long total) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        ((GraphRequest.f_2) this.callback).b();
    }
}
