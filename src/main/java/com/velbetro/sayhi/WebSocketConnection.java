/*
 * Wraps one OkHttp WebSocket. The constructor builds a fresh OkHttpClient and starts the socket at
 * once on the URL returned by CdnConfig.route. A SocketEventListener keeps the connected flag and
 * forwards events to the attached client. clearListener detaches that client, so later events are
 * dropped.
 */
package com.velbetro.sayhi;

import app.chat.CdnConfig;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

final public class WebSocketConnection {
   final private WebSocket socket;
    final private OkHttpClient client;
    private boolean connected = false;
    private SocketListener listener;
    public  WebSocketConnection(String string, ChatSocketClient tim) {
        this.listener = tim;
        client = (new OkHttpClient.Builder()).build();
        socket = this.client.newWebSocket((new Request.Builder())
                .url(CdnConfig.route(string))
                .build(), new SocketEventListener(this));
    }

    static ChatSocketClient getListener (WebSocketConnection it) {
        return (ChatSocketClient) it.listener;
    }
    static void  setConnected(WebSocketConnection it,  boolean connected) {
        it.connected = connected;
    }
    public final void close() {
        this.socket.close(1000, "close");
        // Each connection owns its client, so shutting down this dispatcher's executor affects
        // only this connection.
        this.client.dispatcher().executorService().shutdown();
    }
    public final boolean isConnected() {
        return this.connected;
    }
    public final void send(String s) {
        this.socket.send(s);
    }
    public final void clearListener() {
        this.listener = null;
    }
    public interface SocketListener {
    }
}
