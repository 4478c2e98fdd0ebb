/*
 * Sends a search query with a language and an optional paging cursor. The callback receives the
 * result code and the request, so it can read the results and call getCursor for the next page.
 */
package app.chatroom;

import call.UpdateCallback;
import app.room.UserInfoCache;

import com.melrabex.chatroulette.request.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchRequest extends JsonRequest {

    private SearchRequest(String q, String language, long[] cursor) {
        super(true, true);
        request.addParam("f", "a");
        request.addParam("c", q);
        request.addParam("lan", language);
        // A cursor of {ts, gt} continues a previous search. Without one, the first page is
        // requested with gt 1.
        if (cursor != null) {
            request.addLongParam(cursor[1], "gt");
            request.addLongParam(cursor[0], "ts");
        } else request.addIntParam(1, "gt");
    }

    public static void search(String q, String language, long[] cursor, UpdateCallback callback) {
        try {
            UserInfoCache.ensureHost();
            final JsonRequest request = new SearchRequest(q, language, cursor);
            callback.onUpdate(request.getJSONResult(), request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long[] getCursor() throws JSONException {
        long[] cursor = null;
        if (response.getInt("r") == 0) {
            final JSONArray list = response.getJSONArray("d");
            // An empty page returns null, which marks the end of results; a non-zero "r" also
            // returns null.
            if (list.length() == 0) return null;
            // Example: if the last entry has ts 5000 and the response gt is 3, the cursor is
            // {5000, 3}, which the next request sends as ts=5000 and gt=3.
            cursor = new long[]{list.getJSONObject(list.length() - 1).getLong("ts"), response.getInt("gt")};
        }
        return cursor;
    }    

    @Override
    protected String getRequestURL(){
         return "https://api.roomservice.example/chatroom/search";
    }
}
