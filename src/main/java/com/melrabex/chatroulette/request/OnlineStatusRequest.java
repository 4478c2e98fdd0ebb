/*
 * Asks the server for the profiles of a set of users: the ids are joined with commas into the d
 * parameter, the current server time is added as vts, and each returned JSON item is parsed into a
 * UserProfile by parseItem.
 */
package com.melrabex.chatroulette.request;

import text.InterpolationUtils;
import app.chat.CdnConfig;
import app.effect.UserProfile;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;

import java.util.Set;

import org.json.JSONObject;

public final class OnlineStatusRequest extends ArrayRequest {

    public OnlineStatusRequest(Set<String> frontHashSet) {
        StringBuilder concatenated = new StringBuilder();

        int i = 0;
        for (String u : frontHashSet) {
            concatenated.append(u);
            // Commas go only between entries: {a, b} gives "a,b", and an empty set gives an empty
            // d value.
            if (++i != frontHashSet.size()) {
                concatenated.append(",");
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("d=").append(concatenated.toString()).append("&");
        FriendManager.getInstance();
        sb.append("vts=").append(ChatDataHelper.getServerTime());

        InterpolationUtils.putParams(sb, request, "ed");
    }

    @Override
    protected Object parseItem(final JSONObject json) {
        return UserProfile.fromJson(json);
    }

    @Override
    protected String getRequestURL() {
        return CdnConfig.cdnUrl + "guh";
    }
}
