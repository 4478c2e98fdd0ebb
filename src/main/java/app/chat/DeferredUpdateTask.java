/*
 * Runnable that defers SessionManager.processStamp for a key and data string, with the other
 * arguments fixed by its one constructor: no callback, flag 0, flagA false, flagB true.
 */
package app.chat;

import com.velbetro.sayhi.SessionManager;

public final class DeferredUpdateTask implements Runnable {
    public final SessionManager app;
    public final String key;
    public final StringResultListener callback;
    public final int flag;
    public final String data;
    public final boolean flagA;
    public final boolean flagB;

    public DeferredUpdateTask(SessionManager app, String key, String data) {
        this.app = app;
        this.key = key;
        this.callback = null;
        this.flag = 0;
        this.data = data;
        this.flagA = false;
        this.flagB = true;
    }

    @Override
    public final void run() {
        // Run reads nothing else, so every run repeats the same processStamp arguments.
        boolean flagA = this.flagA;
        boolean flagB = this.flagB;
        SessionManager.processStamp(
                this.app, this.key, this.callback, this.flag, this.data, flagA, flagB
        );
    }
}
