/*
 * Sends per-room option flags for a room key. updateOptions checks the network first and returns
 * code 19235 directly when offline. Otherwise it queues a RoomOptionTask on the shared executor.
 */
package app.chatroom;

import android.content.Context;

import call.UpdateCallback;
import app.chat.CdnConfig;
import app.room.UserInfoCache;
import app.util.AppUtils;

import com.melrabex.chatroulette.request.JsonRequest;

public final class RoomOptionRequest extends JsonRequest {
    public RoomOptionRequest(String roomkey, boolean notify, boolean block) {
        super(true, true);
        UserInfoCache.ensureHost();
        request.addParam("f", "a");
        request.addParam("k", roomkey);
        // Each flag is sent as 1 only when true. A false flag adds no parameter at all.
        if (notify) request.addIntParam(1, "gt");
        if (block) request.addIntParam(1, "block");
        request.addLongParam(System.currentTimeMillis(), "ts");
    }

    public static void updateOptions(Context context, String roomkey, boolean notify, boolean block, UpdateCallback callback) {
        if (!AppUtils.isNetworkConnected(context)) {
            // no network connection
            callback.onUpdate(19235, null);
            return;
        }
        CdnConfig.executor.execute(new RoomOptionTask(roomkey, notify, block, callback));
    }

    @Override
    protected String getRequestURL(){ return "https://api.roomservice.example/chatroom/gr";}
}
