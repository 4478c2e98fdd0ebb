/*
 * Holds a lazily created process-wide cache of two longs, taken from the "d" and "k" fields of a
 * GetMembershipRequest reply. loadServerTimes returns the cache when present. Otherwise it reports
 * 19235 when offline or 103 when not logged in, or schedules a DispatchRunnable on
 * SessionManager.executor. updateTimes lets other requests overwrite the values in place.
 */
package chatroom.join;

import app.util.AppUtils;

import android.content.Context;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.SessionManager;

import call.UpdateCallback;

import dispatch.DispatchRunnable;

import java.util.concurrent.ExecutorService;

import app.network.call.GetMembershipRequest;

import live.aha.ui.TrackingInstant;

public final class ServerTimeSync {
    public static ServerTimeSync instance;
    private long[] serverTimes = null;

    /**
     * Stores "d" then "k" and reports them with code 0; on a non-zero result or exception the
     * cache is unchanged and the callback gets that result, or -1 for an exception, with null.
     */
    public static void fetchServerTimes(ServerTimeSync sync, UpdateCallback updateCallback) {
        try {
            JsonRequest req = new GetMembershipRequest();
            final int result = req.getJSONResult();
            if (result == 0) {
                sync.serverTimes = new long[]{
                        req.response.getLong("d"),
                        req.response.getLong("k")
                };
                updateCallback.onUpdate(0, sync.serverTimes);
            } else {
                updateCallback.onUpdate(result, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateCallback.onUpdate(-1, null);
        }
    }

    /**
     * Lazily creates the shared instance on first call; later calls return the same object.
     */
    public static ServerTimeSync getInstance() {
        if (instance == null) {
            instance = new ServerTimeSync();
        }
        return instance;
    }

    /**
     * Writes into the existing array, so callers still holding it see the new values. A negative
     * argument drops the cache so the next loadServerTimes goes back to the network; for example
     * (5, -1) clears it.
     */
    public final void updateTimes(long first, long second) {
        long[] times = this.serverTimes;
        if (times == null) {
            return;
        }
        if (first < 0 || second < 0) {
            this.serverTimes = null;
            return;
        }
        times[0] = first;
        times[1] = second;
    }

    /**
     * A cached array is returned immediately and no callback fires. Every other path returns null
     * and reports through updateCallback instead.
     */
    public final long[] loadServerTimes(Context context, UpdateCallback updateCallback) {
        long[] times = this.serverTimes;
        if (times != null) {
            return times;
        }
        if (!AppUtils.isNetworkConnected(context)) {
            updateCallback.onUpdate(19235, null);
            return null;
        }
        ExecutorService executor = SessionManager.executor;
        if (!TrackingInstant.isLoggedIn()) {
            updateCallback.onUpdate(103, null);
            return null;
        }
        // The work runs on SessionManager.executor; callers get null now and must rely on
        // updateCallback.
        SessionManager.executor.execute(new DispatchRunnable(7, this, updateCallback));
        return null;
    }
}
