/*
 * Relays every socket response, result code and JSON data as received, to the stored
 * UpdateCallback, and ignores the response when no listener was supplied.
 */
package com.dorraro.voice;

import org.json.JSONObject;

import call.UpdateCallback;

public final class UpdateForwarderB implements RoomClient.RoomSocket.ResponseCallback {

    public final UpdateCallback listener;

    public UpdateForwarderB(final UpdateCallback listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onResponse(final int rc, final JSONObject data) {
        if (listener != null) {
            listener.onUpdate(rc, data);
        }
    }

}
