/*
 * Fetches a list of messages from a caller-given base URL plus "e". Paging uses a timestamp kept
 * in one static field shared by all instances.
 */
package com.melrabex.chatroulette.request;

import app.effect.JsonMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public final class ListRequest extends ArrayRequest {

    public ListRequest(String list, String cdnUrl) {

        this.cdnUrl = cdnUrl;

        request.addParam("l", list);

        // Example: the first request sends no "ts"; after a reply carrying ts 500, the next
        // request built sends ts=500. addLongParam takes the value before the name.
        long lastTimestamp = ListRequest.lastTimestamp;
        if (lastTimestamp > 0L) {
            request.addLongParam(lastTimestamp, "ts");
        }
    }

    /**
     * Lets callers reset or seed the paging timestamp; a value of 0 or less makes the next request
     * omit "ts".
     */
    public static void setLastTimestamp(long lastTimestamp) {
        ListRequest.lastTimestamp = lastTimestamp;
    }

    @Override
    protected final Object parseItem(JSONObject jo){
        return JsonMessage.wrap(jo);
    }

    @Override
    public final int getJSONResult() {
        try {

            if (BaseRequest.sSessionId == null && mAddSessionId) {
                return 103;
            }
            jsonResponse = request.fetchJson(getRequestURL(), true);

            final int ret = jsonResponse.getInt("r");
            // Nonzero server codes are returned as they are; on 0, the stored timestamp advances
            // before the items are parsed.
            if (ret == 0) {

                if (jsonResponse.has("ts")) {
                    lastTimestamp = jsonResponse.getLong("ts");
                }

                final ArrayList<JsonMessage> toHandle = items;
                final Iterator<JsonMessage> iterator = iterator();

                // Each non-null parsed message is appended to the inherited items list; a null
                // iterator yields 888.
                if (iterator != null) {
                    while (iterator.hasNext()) {

                        final JsonMessage mb = iterator.next();

                        if (mb != null) {
                            toHandle.add(mb);
                        }
                    }
                    return 0;
                }
                return 888;
            }

            return ret;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 888;
    }

    @Override
    protected final String getRequestURL() {
        return cdnUrl + "e";
    }

    private final String cdnUrl;

    /**
     * 历史记录偏移
     */
    private static long lastTimestamp;
}
