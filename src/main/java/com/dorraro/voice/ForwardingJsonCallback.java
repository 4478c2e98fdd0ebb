/*
 * Passes a socket response's code and JSON unchanged to the UpdateCallback supplied at
 * construction.
 */
package com.dorraro.voice;

import org.json.JSONObject;

import call.UpdateCallback;

public final class ForwardingJsonCallback implements RoomClient.RoomSocket.ResponseCallback {

    public final int kind;
    public final UpdateCallback listener;

    public ForwardingJsonCallback(int kind, UpdateCallback listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void onResponse(int i, JSONObject doc) {
        int i0 = i;
        int i1 = kind;
        UpdateCallback listener = this.listener;
        // Both branches forward identically, so kind does not alter behaviour; a null listener
        // makes the response go nowhere instead of throwing.
        switch (i1) {
            case 0:
                if(listener != null) {
                    listener.onUpdate(i0, doc);
                }
                return;
            default:
                if(listener != null) {
                    listener.onUpdate(i0, doc);
                }
                return;
        }
    }
}
