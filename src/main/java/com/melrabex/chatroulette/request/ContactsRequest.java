/*
 * Requests the contact list, sending the number and the stats in one "ed" string, and turns each
 * returned JSON item into a UserProfile.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import app.chat.CdnConfig;
import app.effect.UserProfile;
import app.util.AppUtils;

import org.json.JSONObject;

public final class ContactsRequest extends ArrayRequest {

    public ContactsRequest(Context context, boolean updGeo, String hino) {

        request.addParam("gt", "get_contacts");

        StringBuilder sb =new StringBuilder();
        sb.append("h=").append(hino);
        if(updGeo) {
            sb.append("&d=1");
        }

        // Example: hino "42" with updGeo set gives "h=42&d=1&" followed by the stats params.
        sb.append('&');
        AppUtils.appendStatsParams(context, sb);

        request.addParam("ed", sb.toString());

    }

    @Override
    protected final Object parseItem(JSONObject JSONObject) {
        return UserProfile.fromJson(JSONObject);
    }

    /**
     * Returns 103 without any network call when a session id is required but unset; otherwise it
     * returns the server's "r" code. Any exception, including a missing "r", yields 888.
     */
    public final int executeRequest() {

        try {

            if (BaseRequest.sSessionId == null && mAddSessionId) {
                return 103;
            }

            jsonResponse = request.fetchJson(getRequestURL(), true);
            return jsonResponse.getInt("r");

        } catch (Exception e) {

            e.printStackTrace();
        }
        return 888;
    }

    @Override
    protected final String getRequestURL() {
        return CdnConfig.cdnUrl + "sop";
    }
}
