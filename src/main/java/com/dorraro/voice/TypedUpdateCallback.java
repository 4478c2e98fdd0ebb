/*
 * Forwards each socket response's result code and JSON data to the UpdateCallback given at
 * construction, or drops the response when that listener is null; type 0 and every other type take
 * the same path.
 */
package com.dorraro.voice;

import org.json.JSONObject;

import call.UpdateCallback;

public final class TypedUpdateCallback implements RoomClient.RoomSocket.ResponseCallback {

    public final int type;
    public final UpdateCallback listener;

    public TypedUpdateCallback(final int type, final UpdateCallback listener) {
        super();
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onResponse(final int rc, final JSONObject data) {
        switch (type) {
            case 0 ->  {
                if (listener != null) {
                    listener.onUpdate(rc, data);
                }
            }
            default -> {
                if (listener != null) {
                    listener.onUpdate(rc, data);
                }
            }
        }
    }

}
