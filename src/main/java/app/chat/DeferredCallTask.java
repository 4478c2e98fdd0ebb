/*
 * Runnable that defers a SessionManager.doRequest call with the key and time captured at
 * construction; the force flag is fixed to false by the only constructor.
 */
package app.chat;

import com.velbetro.sayhi.SessionManager;

public final class DeferredCallTask implements Runnable {
    public final SessionManager app;
    public final String key;
    public final long time;
    public final boolean force;

    public DeferredCallTask(SessionManager app, String key, long time) {
        this.app = app;
        this.key = key;
        this.time = time;
        this.force = false;
    }

    @Override
    public final void run() {
        SessionManager.doRequest(this.app, this.key, this.time, this.force);
    }
}
