/*
 * Fetches a list of gift messages on the calling thread and turns each JSON entry of "d" into a
 * ChatMessageInfo. The caller chooses received gifts (gt 1) or the other list (gt 2) and may pass
 * a timestamp to page from. The result code and the list reach the callback.
 */
package app.chatroom;

import call.UpdateCallback;
import app.chatroom2.ChatMessageInfo;
import app.room.UserInfoCache;

import com.melrabex.chatroulette.request.JsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GiftListRequest extends JsonRequest {

    public static void fetchGifts(final boolean isReceiver,final long fromTsfetch, UpdateCallback callback) {
        try {
            final int gtkind=isReceiver ? 1:2; //1 is for received gifts
            final GiftListRequest request = new GiftListRequest(true, true);
            UserInfoCache.ensureHost();
            request.request.addParam("f", "a"); 
            request.request.addIntParam(gtkind, "gt");
            // Zero or a negative value sends no timestamp, so the first page is requested.
            if (fromTsfetch >0 ) {
              request.request.addLongParam(fromTsfetch, "ts");
            }

            final int result = request.getJSONResult();
            List<ChatMessageInfo> cm = null;
            // The list is built only when the response field "r" is 0. Otherwise the callback gets
            // null data alongside the result code.
            if (request.response.getInt("r") == 0) {
                final JSONArray messages = request.response.getJSONArray("d");
                cm = new ArrayList<>(messages.length() + 1);

                for (int i = 0; i < messages.length(); i++) {
                    final JSONObject m = messages.getJSONObject(i);
                    cm.add(new ChatMessageInfo(m));
                }
            }

            callback.onUpdate(result, cm);

        } catch (Exception e) {
            // Exceptions, including JSON errors, are printed and the callback is not called.
            e.printStackTrace();
        }
    }


    public GiftListRequest(boolean useCache, boolean isAppCode) {
        super(useCache, isAppCode);
    }

    @Override
    protected String getRequestURL(){
        return "https://api.roomservice.example/chatroom/g_h";
    }
}
