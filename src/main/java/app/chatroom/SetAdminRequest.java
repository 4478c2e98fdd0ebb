/*
 * Request that grants or revokes admin rights for a target user in a room, with the grant sent
 * under "gt" as 1 or 0. setAdmin builds it through the private constructor and runs it on the
 * calling thread. Unlike block, it checks no connectivity and uses no executor.
 */
package app.chatroom;

import app.room.UserInfoCache;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.HttpRequest;
import com.melrabex.chatroulette.request.JsonRequest;

public final class SetAdminRequest extends JsonRequest {
    
    private SetAdminRequest(String key, String target, boolean grant) {
        super(true, true);
        HttpRequest request = this.request;
        UserInfoCache.ensureHost();
        request.addParam("f", "a");
        this.request.addParam("k", key);
        this.request.addParam("t", target);
        this.request.addIntParam(grant ? 1 : 0, "gt");
        this.request.addLongParam(System.currentTimeMillis(), "ts");
    }

    public static void setAdmin(String key, String target, boolean grant, UpdateCallback callback) {
        try {
            // Exceptions are only printed, so in that case the callback receives nothing.
            callback.onUpdate(new SetAdminRequest(key, target, grant).getJSONResult(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // com.melrabex.chatroulette.request.JsonRequest
    protected final String getRequestURL() {
        return "https://chat.example/chatroom/set_admin";
    }
}
