/*
 * Builds and dispatches the request that blocks or unblocks a target user in a room. block checks
 * connectivity first, then either reports code 19235 at once or runs a BlockTask on the shared
 * CdnConfig executor, and that task constructs this request and reads its JSON result.
 */
package app.chatroom;

import android.content.Context;

import app.chat.CdnConfig;
import app.room.UserInfoCache;
import app.util.AppUtils;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.HttpRequest;
import com.melrabex.chatroulette.request.JsonRequest;

public final class BlockRequest extends JsonRequest {
    public BlockRequest(String key, String target, boolean blocked) {
        super(true, true);
        this.request.addParam("k", key);
        this.request.addParam("t", target);
        // The flag is sent under "d" as 1 for blocked and 0 for unblocked.
        this.request.addIntParam(blocked ? 1 : 0, "d");
        HttpRequest request = this.request;
        UserInfoCache.ensureHost();
        request.addParam("f", "a");
        this.request.addLongParam(System.currentTimeMillis(), "ts");
    }

    public static void block(Context context, String key, String target, boolean blocked, UpdateCallback callback) {
        if (!AppUtils.isNetworkConnected(context)) {
            // When offline, the callback runs synchronously on the caller's thread with null data,
            // so callers must handle this code there as well.
            callback.onUpdate(19235, null);
        } else {
            CdnConfig.executor.execute(new BlockTask(key, target, blocked, callback));
        }
    }

    @Override
    protected final String getRequestURL() {
        return "https://chat.example/chatroom/block";
    }
}
