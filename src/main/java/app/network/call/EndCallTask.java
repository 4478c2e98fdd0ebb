/*
 * Carries the arguments for one end-call report and, when run on an executor, passes them to
 * EndCallRequest.endCall. The listener field is declared as UpdateCallback, so any
 * MatchResponseHandler given here is used through that type.
 */
package app.network.call;

import android.app.Activity;

import call.UpdateCallback;

import app.listeners.MatchResponseHandler;

public final class EndCallTask implements Runnable {
    public final Activity activity;
    /**
     * Passed on as endCall's timestamp argument.
     */
    public final String sessionId;
    public final int duration;
    /**
     * Becomes endCall's isReady, which decides whether the friend block goes into the request.
     */
    public final boolean flagA;
    public final boolean flagB;
    public final UpdateCallback listener;

    public EndCallTask(Activity activity, String sessionId, int duration, boolean flagA, boolean flagB, MatchResponseHandler listener) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.duration = duration;
        this.flagA = flagA;
        this.flagB = flagB;
        this.listener = listener;
    }

    @Override
    public final void run() {
        boolean flagB = this.flagB;
        UpdateCallback listener = this.listener;
        EndCallRequest.endCall(activity, sessionId, duration, flagA, flagB, listener);
    }
}
