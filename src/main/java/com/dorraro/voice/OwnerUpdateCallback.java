/*
 * Bridges a socket response to RoomClient.onLoginResponse, passing along the RoomClient and
 * UpdateCallback captured at construction together with the response's result code and JSON data.
 */
package com.dorraro.voice;

import org.json.JSONObject;

import call.UpdateCallback;

public final class OwnerUpdateCallback implements RoomClient.RoomSocket.ResponseCallback {

    public final RoomClient owner;
    public final UpdateCallback listener;

    public OwnerUpdateCallback(final RoomClient owner, final UpdateCallback listener) {
        super();
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onResponse(final int rc, final JSONObject data) {
        RoomClient.onLoginResponse(owner, listener, rc, data);
    }

}
