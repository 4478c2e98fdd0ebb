/*
 * Adapts a connect() caller to socket events: each connection result clears the client's
 * connecting flag, reports 0 or -1 to the caller's callback and then reaches the client's own
 * event handler, while messages pass straight through.
 */
package com.dorraro.voice;

import org.json.JSONObject;

import call.UpdateCallback;

final class SocketCallbackAdapter implements RoomClient.RoomSocket.Listener {

    final RoomClient client;
    final UpdateCallback callback;

    SocketCallbackAdapter(RoomClient c, UpdateCallback s) {
        client   = c;
        callback = s;
    }

    @Override // RoomSocket.Listener
    public final void onConnected(boolean ok) {
        RoomClient.resetConnecting(client);
        callback.onUpdate(ok ? RoomClient.STATUS_OK : -1, null);
        RoomClient.getEventHandler(client).onConnected(ok);
    }

    @Override // RoomSocket.Listener
    public final void onMessage2(JSONObject i) {
        RoomClient.getEventHandler(client).onMessage2(i);
    }
}
