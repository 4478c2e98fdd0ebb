/*
 * Listener that ignores the int and string it is handed and, on each result, passes the session,
 * request, name and timestamp captured at construction to SessionManager.handleStatus.
 */
package app.chat;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.SessionManager;

public final class BoundResultCallback implements StringResultListener {
    public final SessionManager app;
    public final JsonRequest request;
    public final String name;
    public final long timestamp;

    public BoundResultCallback(SessionManager session, JsonRequest request, String name, long timestamp) {
        this.app = session;
        this.request = request;
        this.name = name;
        this.timestamp = timestamp;
    }

    @Override
    public final void onResult(int before, String after) {
        SessionManager.handleStatus(app, request, name, timestamp);
    }
}
