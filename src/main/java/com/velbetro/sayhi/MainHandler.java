/*
 * Handler on a given Looper that answers message 1 by starting an ActivityTaskRunnable of kind 1
 * for its SessionManager on the shared executor.
 */
package com.velbetro.sayhi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class MainHandler extends Handler {

    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    private final WeakReference<SessionManager> ownerRef;

    public MainHandler(SessionManager owner, Looper looper) {
        super(looper);
        // Holding the owner weakly stops queued messages from keeping the SessionManager alive.
        // Once it is collected, messages are dropped.
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(final Message message) {
        SessionManager sessionManaeger = ownerRef.get();
        if (sessionManaeger == null) return;
        if (message.what == 1) {
            SessionManager.executor.execute(new ActivityTaskRunnable(sessionManaeger, 1));
        }
    }
}
