/*
 * Passes each socket response's result code and JSON data unchanged to the UpdateCallback given at
 * construction; with a null listener the response is dropped.
 */
package com.dorraro.voice;

import org.json.JSONObject;

import call.UpdateCallback;

public final class UpdateForwarderA implements RoomClient.RoomSocket.ResponseCallback {

    public final UpdateCallback listener;

    public UpdateForwarderA(final UpdateCallback listener) {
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
