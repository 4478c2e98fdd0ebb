/*
 * Requests timed entries for a key, optionally from an offset. Each object in "d" becomes a pair
 * of its "h" string and an array holding its "exp" and "ts" values.
 */
package app.chatroom;

import androidx.core.util.Pair;
import app.room.UserInfoCache;

import com.melrabex.chatroulette.request.JsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TimedEntryRequest extends JsonRequest {

    public TimedEntryRequest(final String cursor, final int offset) {
        super(true, true);
        UserInfoCache.ensureHost();
        request.addParam("f", "a");
        // The cursor argument is sent under the name "k".
        request.addParam("k", cursor);
        
        // Offsets of zero or less send no "of", so the first page is returned.
        if (offset > 0) {
            request.addIntParam(offset, "of");
        }
        request.addLongParam(System.currentTimeMillis(), "ts");
    }

  public List<Pair<String, long[]>> getTimedEntries() throws JSONException {
        List<Pair<String, long[]>> timedList = null;
        // Returns null when "r" is not 0, and an empty list when "r" is 0 but "d" is empty.
        if (response.getInt("r") == 0) {
        	final JSONArray list = response.getJSONArray("d");
        	timedList = new ArrayList<>(list.length() + 1);

        	for (int i = 0; i < list.length(); i++) {
        		JSONObject data = list.getJSONObject(i);
                String hash = data.getString("h");
                // Index 0 holds exp and index 1 holds ts, and callers must read them in that
                // order.
                long[] ar = new long[]{data.getLong("exp"), data.getLong("ts")};
                timedList.add(new Pair<>(hash, ar));
            }
        }
        return timedList;
    }

    @Override
    protected String getRequestURL(){
         return "https://api.roomservice.example/chatroom/cr";
     }
}
