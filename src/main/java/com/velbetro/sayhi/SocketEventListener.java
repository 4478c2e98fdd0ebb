/*
 * Adapts OkHttp WebSocket callbacks to a WebSocketConnection. Open, close and failure update the
 * connection's connected flag, and each event is forwarded to its ChatSocketClient while one is
 * still attached.
 */
package com.velbetro.sayhi;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class SocketEventListener extends WebSocketListener {
    final WebSocketConnection connection;

    SocketEventListener(WebSocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        // The flag is cleared before the client is notified, so the client's close handling
        // already sees isConnected as false.
        WebSocketConnection.setConnected(this.connection, false);
        // After clearListener the listener is null, so events from a replaced connection reach no
        // client and cannot schedule reconnects.
        if (WebSocketConnection.getListener(this.connection) != null) {
            WebSocketConnection.getListener(this.connection).onSocketClosed();
        }
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
        super.onFailure(webSocket, throwable, response);
        WebSocketConnection.setConnected(this.connection, false);
        if (WebSocketConnection.getListener(this.connection) != null) {
            // The Throwable is wrapped in an Exception to fit onSocketFailure; the HTTP response
            // is not passed on.
            WebSocketConnection.getListener(this.connection).onSocketFailure(new Exception(throwable));
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        if (WebSocketConnection.getListener(this.connection) != null) {
            // Incoming text leaves the connected flag unchanged and goes to the client as the raw
            // string.
            WebSocketConnection.getListener(this.connection).onMessageReceived(text);
        }
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        WebSocketConnection.setConnected(this.connection, true);
        if (WebSocketConnection.getListener(this.connection) != null) {
            WebSocketConnection.getListener(this.connection).onSocketOpened();
        }
    }
}
