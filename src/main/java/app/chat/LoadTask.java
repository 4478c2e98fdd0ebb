/*
 * Holds a SessionManager, id, timestamp and name fixed at construction, and passes them to
 * sendPokeRequest when onDone fires.
 */
package app.chat;

import com.velbetro.sayhi.SessionManager;

/**
 * On completion, schedules SessionManager.sendPokeRequest on SessionManager.executor instead of running it on
 * the calling thread.
 */
public final class LoadTask implements call.DoneListener {

    public final SessionManager owner;
    public final String name;
    public final long currtime;
    public final String path;

    /**
     * The parameter id is stored as name, and newName is stored as path.
     */
    public LoadTask(final SessionManager cs, final String id, final long currt, final String newName) {
        this.owner = cs;
        this.name = id;
        this.currtime = currt;
        this.path = newName;
    }

    @Override
    public void onDone() {
        SessionManager.executor.execute(
                () -> SessionManager.sendPokeRequest(owner, name, currtime, path)
        );
    }
}
