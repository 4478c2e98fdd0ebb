package app.room;

import com.melrabex.chatroulette.request.JsonRequest;

/**
 * Profiles of room users by id (ids comma-joined in "hs"). The reply's "d" maps each id prefix
 * (for example "s") to an array of users {h, n, g, img, sm, ut, nn, is_vip}; UserInfoCache.fetchUsers
 * reads it.
 */
public final class UserInfoRequest extends JsonRequest {

    public UserInfoRequest(String userIds) {
        super(true, true);
        UserInfoCache.ensureHost();
        request.addParam("f", "a");
        request.addParam("hs", userIds);
        request.addLongParam(System.currentTimeMillis(), "ts");
    }

    @Override
    protected String getRequestURL() {
        return "https://api.roomservice.example/chatroom/gu";
    }
}
