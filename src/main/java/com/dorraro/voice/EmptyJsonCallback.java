/*
 * Implements the socket ResponseCallback by handing the result code and JSON to an UpdateCallback
 * when one is set; the no-argument constructor leaves it null.
 */
package com.dorraro.voice;

import org.json.JSONObject;

import call.UpdateCallback;

public final class EmptyJsonCallback implements RoomClient.RoomSocket.ResponseCallback {

    public final UpdateCallback listener;

    public EmptyJsonCallback() {
        listener = null;
    }

    @Override
    public final void onResponse(int i, JSONObject o) {
        UpdateCallback listener = this.listener;
        if(listener != null) {
            listener.onUpdate(i, o);
        }
    }
}
