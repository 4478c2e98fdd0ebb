/*
 * Keeps one WebSocket session to the chat server alive and hands received message batches to the
 * SessionManager's dispatcher. connect builds a URL from host, session id and the last server
 * timestamp. It then opens a WebSocketConnection, which calls back into the four socket methods
 * below. All timing runs through one Handler with three messages: a connect timeout posted by
 * connect, a self-repeating send started after open and after a 200 reply, and a reconnect that
 * calls connect with the stored host. disconnect sets stopped, and connect then does nothing until
 * resetStopped.
 */
package com.velbetro.sayhi;

import app.util.AppUtils;
import app.effect.JsonMessage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melrabex.chatroulette.request.BaseRequest;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatSocketClient
        implements WebSocketConnection.SocketListener {
    // ==== Handler messages ====
    private static final int MSG_HEARTBEAT = 12345;
    private static final int MSG_RECONNECT = 23456;
    private static final int MSG_CONNECT_TIMEOUT = 34567;
    // ==== Reconnect timings ====
    private static final int HEARTBEAT_TIMEOUT_MS = 20_000;
    private static final int CONNECTION_ERROR_MS = 6000;
    private static final int NO_NETWORK_MS = 15_000;
    private static final int CONNECT_TIMEOUT_MS = 7000;
    /**
     * connect returns without opening a socket once it has been called more than 300 times without
     * a reset. failureCount is static, so all instances share one budget.
     */
    private static final int MAX_FAILURE_ATTEMPTS = 300;
    /**
     * Static and shared: set from the ts field of message batches or by setLastServerTimestamp. It
     * becomes the last path segment of the next URL.
     */
    private static long lastServerTimestamp = 0L;
    private final SessionManager listener;
    private WebSocketConnection connection;
    private Handler handler;
    private String host;
    /**
     * True from a connect with network until stopConnection, disconnect or a 509 reply. While it
     * is false, opening a socket or a 200 reply starts no repeating send.
     */
    private boolean active = false;
    /**
     * True from connect until the socket opens, fails or gets a 200 reply. During that window
     * onSocketClosed schedules nothing, and the connect timeout decides instead.
     */
    private boolean awaitingResponse = false;
    private boolean stopped = false;
    private static int failureCount = 0;
    /**
     * Captured from BaseRequest.sSessionId at connect time and compared with the current value
     * when a 44 reply arrives.
     */
    private String sessionId = "";
    private boolean sessionConfirmed = false;
    /**
     * Allows one re-scheduled send after a socket failure before onSocketFailure switches to
     * reconnecting; each connect clears it.
     */
    private boolean retried = false;
    /**
     * Ascending by timestamp. Collections.sort is stable, so messages with equal timestamps keep
     * their received order.
     */
    public static final Comparator<JsonMessage> messageOrder =
            (it1, it2) ->
                    Long.compare(it1.getTimestamp(), it2.getTimestamp());

    public ChatSocketClient(SessionManager atd) {
        listener = atd;
        try {
            // Handler() throws on a thread with no Looper; the fallback binds to the main
            // looper instead.
            handler = new ReconnectHandler();
        } catch (Exception e) {
            handler = new ReconnectHandler(Looper.getMainLooper());
        }
    }

    // -- Socket callbacks --
    public final void onSocketOpened() {
        // Pending reconnect and send messages are cleared first, so a schedule from before the
        // open cannot fire on the new socket.
        awaitingResponse = false;
        Handler h = handler;
        h.removeMessages(MSG_RECONNECT);
        h.removeMessages(MSG_HEARTBEAT);
        if (!active) {
            return;
        }
        // Send initial message to confirm
        h.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_TIMEOUT_MS);
        connection.send("ini");
        //Connection will be considered successful once a 200-Code is received in onMessageReceived
    }

    public final void onSocketClosed() {
        try {
            final Handler h = this.handler;
            if (stopped) {
                h.removeMessages(MSG_HEARTBEAT);
            } else if (active && !awaitingResponse) {
                if (AppUtils.isNetworkConnected(listener.context)) {
                    h.removeMessages(MSG_RECONNECT);
                    h.sendEmptyMessageDelayed(MSG_RECONNECT, CONNECTION_ERROR_MS);
                } else {
                    h.removeMessages(MSG_RECONNECT);
                    h.sendEmptyMessageDelayed(MSG_RECONNECT, NO_NETWORK_MS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onSocketFailure(Exception error) {
        try {
            awaitingResponse = false;
            error.printStackTrace();
            final Handler h = this.handler;
            // Example with network up: the first failure after a connect re-posts the send in 6 s
            // and sets retried, and a second failure cancels the send and posts a reconnect in 6
            // s. Without network, only the send is re-posted, after 15 s.
            if (connection.isConnected()) {
                if (AppUtils.isNetworkConnected(listener.context)) {
                    if (!retried) {
                        retried = true;
                        h.removeMessages(MSG_HEARTBEAT);
                        h.sendEmptyMessageDelayed(MSG_HEARTBEAT, CONNECTION_ERROR_MS);
                    } else {
                        h.removeMessages(MSG_HEARTBEAT);
                        h.sendEmptyMessageDelayed(MSG_RECONNECT, CONNECTION_ERROR_MS);
                    }
                } else {
                    h.removeMessages(MSG_HEARTBEAT);
                    h.sendEmptyMessageDelayed(MSG_HEARTBEAT, NO_NETWORK_MS);
                }
            } else {
                if (AppUtils.isNetworkConnected(listener.context)) {
                    h.removeMessages(MSG_HEARTBEAT);
                    h.sendEmptyMessageDelayed(MSG_RECONNECT, CONNECTION_ERROR_MS);
                } else {
                    h.removeMessages(MSG_HEARTBEAT);
                    h.sendEmptyMessageDelayed(MSG_HEARTBEAT, NO_NETWORK_MS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every frame is JSON with an integer r field that selects the handling. A parse error is
     * printed and leaves failureCount unchanged.
     */
    public final void onMessageReceived(String raw) {
        try {
            final JSONObject json = new JSONObject(raw);
            final int kind = json.getInt("r");
            final SessionManager service = listener;
            final Handler h = this.handler;
            if (kind == 0) {        // Messages
                final JSONArray items;
                final int count;
                try {
                    items = json.getJSONArray("d");
                    // ts is stored before the batch is dispatched, so any URL built after this
                    // batch carries it.
                    if (json.has("ts")) {
                        lastServerTimestamp = json.getLong("ts");
                    }
                    if (json.has("l")) {
                        // A non-empty l value is sent back as ack followed by the id; an empty one
                        // sends nothing.
                        final String serverLastId = json.getString("l");
                        if (serverLastId.length() > 0) {
                            connection.send("ack" + serverLastId);
                        }
                    }
                    count = items.length();
                } catch (Exception error) {
                    error.printStackTrace();
                    return;
                }
                final Comparator<? super JsonMessage> comparator = messageOrder;
                // Batches of more than 5 pass through a HashSet, which drops entries equal under
                // JsonMessage's equals and hashCode. For example, 8 items with one repeated pair
                // dispatch 7. Batches of 5 or fewer keep duplicates.
                if (count > 5) {
                    HashSet<JsonMessage> unique = new HashSet<>();
                    for (int i = 0; i < count; i++) {
                        unique.add(JsonMessage.wrap(items.getJSONObject(i)));
                    }
                    final ArrayList<JsonMessage> result = new ArrayList<>(unique);
                    Collections.sort(result, comparator);
                    service.dispatcher.handleMessages(result);
                } else {
                    final ArrayList<JsonMessage> result = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        result.add(JsonMessage.wrap(items.getJSONObject(i)));
                    }
                    Collections.sort(result, comparator);
                    service.dispatcher.handleMessages(result);
                }
            } else if (kind == 200) {        // Session confirmed
                awaitingResponse = false;
                // A 200 reply after the client was deactivated only cancels timers, so it starts
                // no repeating send.
                if (!active) {
                    h.removeMessages(MSG_CONNECT_TIMEOUT);
                    h.removeMessages(MSG_HEARTBEAT);
                    return;
                }
                sessionConfirmed = true;
                h.removeMessages(MSG_CONNECT_TIMEOUT);
                h.removeMessages(MSG_HEARTBEAT);
                // The 200 reply cancels the 7 s timeout and restarts the repeating send 20 s out.
                h.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_TIMEOUT_MS);
            } else {
                // Any other r value cancels the repeating send and closes the socket before the
                // specific handling below.
                h.removeMessages(MSG_HEARTBEAT);
                connection.close();
                if (kind == 44) {
                    final String curSessionId = sessionId;
                    // A non-empty captured id, with the user logged out or the global id changed,
                    // reconnects after 6 s unless stopped. A null or empty id, or a logged-in user
                    // with an unchanged id, resets the session.
                    if (curSessionId == null ||
                            !TrackingInstant.isLoggedIn() ||
                            !curSessionId.equals(BaseRequest.sSessionId)) {
                        if (curSessionId == null || curSessionId.length() == 0) {
                            service.resetSession(null);
                        } else {
                            if (!stopped) {
                                h.removeMessages(MSG_RECONNECT);
                                h.sendEmptyMessageDelayed(MSG_RECONNECT, CONNECTION_ERROR_MS);
                            }
                        }
                    } else {
                        service.resetSession(null);
                    }
                } else if (kind == 509) {
                    // Shows a connection-closed error and deactivates the client, with no
                    // reconnect scheduled here.
                    SessionManager.notifier.broadcastError(R.string.error_connection_closed);
                    active = false;
                }
            }
            // Reached for any r value handled without an early return, which gives connect back
            // its full 300-attempt budget.
            failureCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String buildUrl(String host, String sessionId) {
        try {
            return "wss://" + host
                    + "/e/" + URLEncoder.encode(sessionId, "UTF-8")
                    + "/" + lastServerTimestamp;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Runs on connect errors and on the connect timeout. Unlike disconnect it leaves stopped
     * false, so a later connect can still run. It also asks the SessionManager to refresh.
     */
    private void stopConnection() {
        active = false;
        listener.paused = false;
        final Handler h = this.handler;
        h.removeMessages(MSG_HEARTBEAT);    // Remove any pending
        h.removeMessages(MSG_RECONNECT);
        try {
            WebSocketConnection conn = this.connection;
            if (conn != null && conn.isConnected()) {
                this.connection.close();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        listener.refresh();
    }

    public static void setLastServerTimestamp(final long ts) {
        lastServerTimestamp = ts;
    }
    /**
     * A reconnect message already pending is not removed, but the connect it triggers returns at
     * once while stopped is set.
     */
    public final void disconnect() {
        stopped = true;
        active = false;
        handler.removeMessages(MSG_HEARTBEAT);
        connection.close();
    }

    public final void connect(String host) {
        Handler h = handler;
        try {
            if (stopped) {
                return;
            }
            // Without network no socket is created; connect is retried in 15 s.
            if (AppUtils.isNetworkConnected(listener.context)) {
                sessionConfirmed = false;
                active = true;
                awaitingResponse = true;
                h.removeMessages(MSG_RECONNECT);
                this.host = host;
                if (connection != null) {
                    connection.clearListener(); // stop notifying this client from the old connection
                    try {
                        if (connection.isConnected()) {
                            connection.close();
                        }
                    } catch (Exception ignored) { /* quiet */ }
                }
                // Example: a count of 300 becomes 301 and connect returns here. The flags above
                // are already set and the old socket already closed, but no new socket is opened.
                if (++failureCount > MAX_FAILURE_ATTEMPTS) return;
                // Capturing the id here makes the later 44 check compare against the id this
                // socket's URL was built with.
                sessionId = BaseRequest.sSessionId;
                retried = false;
                // Posted before the URL and socket are built; the catch below removes it again if
                // either step throws.
                h.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);
                URI uri = URI.create(buildUrl(host, sessionId));
                Objects.toString(uri);
                connection = new WebSocketConnection(uri.toString(), this);
            } else {
                h.removeMessages(MSG_RECONNECT);
                h.sendEmptyMessageDelayed(MSG_RECONNECT, NO_NETWORK_MS);
            }
        } catch (Exception error) {
            error.printStackTrace();
            h.removeMessages(MSG_CONNECT_TIMEOUT);
            stopConnection();
        }
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final boolean isConnected() {
        if (connection != null) {
            return connection.isConnected();
        }
        return false;
    }

    public final boolean isAwaitingResponse() {
        return awaitingResponse;
    }

    /**
     * Brings the next repeating send forward to 1 s, replacing any pending one.
     */
    public final void scheduleHeartbeat() {

        Handler h = handler;
        h.removeMessages(MSG_HEARTBEAT);
        h.sendEmptyMessageDelayed(MSG_HEARTBEAT, 1000);
    }

    public final void resetStopped() {
        stopped = false;
    }

    public final boolean isActive() {
        return active;
    }

    final class ReconnectHandler extends Handler {
        ReconnectHandler() {
            super();
        }

        ReconnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Each run re-posts itself, so one message keeps a 20 s cycle going, or 15 s
                    // when offline. Offline it skips the send but keeps the cycle alive.
                    case MSG_HEARTBEAT:
                        if (AppUtils.isNetworkConnected(listener.context)) {
                            connection.send("kpl");
                            getHandler(ChatSocketClient.this)
                                    .sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_TIMEOUT_MS);
                        } else {
                            getHandler(ChatSocketClient.this)
                                    .sendEmptyMessageDelayed(MSG_HEARTBEAT, NO_NETWORK_MS);
                        }
                        break;
                    case MSG_RECONNECT:
                        connect(ChatSocketClient.this.host);
                        break;
                    case MSG_CONNECT_TIMEOUT:
                        // 7 s after connect, a socket that still lacks a 200 reply or is not open
                        // is torn down through stopConnection.
                        if (!isSessionConfirmed(ChatSocketClient.this) ||
                                !getConnection(ChatSocketClient.this).isConnected()) {
                            stopFromHandler(ChatSocketClient.this);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Static helpers through which the inner handler reads the outer instance's fields or stops
     * it.
     */
    private static WebSocketConnection getConnection(ChatSocketClient it) {
        return it.connection;
    }
    private static Handler getHandler(ChatSocketClient it) {
        return it.handler;
    }
    private static boolean isSessionConfirmed(ChatSocketClient it) {
        return it.sessionConfirmed;
    }
    private static void stopFromHandler(ChatSocketClient it) {
        it.stopConnection();
    }
}
