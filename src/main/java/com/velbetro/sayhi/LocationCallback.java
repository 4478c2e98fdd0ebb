/*
 * Handles a location lookup result. On success it reads the channel code from the MyLocation extra
 * and ignores null, empty or "UN" codes. When logged in, it queues a profile update that sets key
 * "c" to the code; otherwise it stores the code in owner.channel.
 */
package com.velbetro.sayhi;

import app.chat.UpdateHandler;
import app.chat.action.ProfileUpdateRequest;

import com.melrabex.chatroulette.structs.MyLocation;

import call.UpdateCallback;

import java.util.ArrayList;

import live.aha.ui.TrackingInstant;

public final class LocationCallback implements UpdateCallback {
    public final SessionManager owner;

    public LocationCallback(SessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onUpdate(int result, Object extra) {
        // Non-zero results are ignored. An extra that is not a MyLocation throws
        // ClassCastException, which is caught below.
        if (result == 0) {
            try {
                String channel = ((MyLocation) extra).c;
                if (channel == null || channel.length() == 0 || channel.equals("UN")) {
                    return;
                }
                if (TrackingInstant.isLoggedIn()) {
                    String currentId = ChatDataHelper.currentId;
                    // No request is sent when ChatDataHelper.currentId already equals the channel,
                    // so an unchanged code costs nothing.
                    if (currentId == null || !currentId.equals(channel)) {
                        ArrayList<String> keys = new ArrayList<>();
                        ArrayList<String> values = new ArrayList<>();
                        keys.add("c");
                        values.add(channel);
                        ProfileUpdateRequest.enqueueProfileUpdate(owner.context, keys, values, new UpdateHandler((byte) 0, owner, channel));
                    }
                } else {
                    owner.channel = channel;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
