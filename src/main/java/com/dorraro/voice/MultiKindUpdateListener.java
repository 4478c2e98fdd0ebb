/*
 * Dispatches an UpdateCallback result to one of three static handlers picked by kind, passing
 * along the result code, the message and the two objects captured at construction. What those
 * objects must be depends on kind, and a mismatch throws ClassCastException.
 */
package com.dorraro.voice;

import android.content.Context;

import call.UpdateCallback;
import app.chatroom.MyRoomListRequest;
import app.room.UserInfoCache;

public final class MultiKindUpdateListener implements UpdateCallback {

    public final int kind;
    public final Object arguments0;
    public final Object arguments1;

    public MultiKindUpdateListener(int kind, Object arguments0, Object arguments1) {
        this.kind = kind;
        this.arguments0 = arguments0;
        this.arguments1 = arguments1;
    }

    @Override
    public final void onUpdate(int res, Object message) {
        int res0 = res;
        int i = kind;
        Object object1 = arguments1;
        Object object0 = arguments0;
        switch (i) {
            case 0:
                BaseChatRoomListActivity.RoomListLoader RoomListLoader = (BaseChatRoomListActivity.RoomListLoader) object0;
                Context context = ((Context) (object1));
                // Kind 0: arguments0 is the RoomListLoader and arguments1 the Context used while
                // handling its load result.
                BaseChatRoomListActivity.RoomListLoader.onLoadResult(((BaseChatRoomListActivity.RoomListLoader)(RoomListLoader)), ((Context)(context)), ((int)(res0)), ((Object)(message)));
                return;
            case 1:
                BaseChatRoomActivity chatRoomActivity = (BaseChatRoomActivity)object0;
                MyRoomListRequest.RoomListCache record = ((MyRoomListRequest.RoomListCache)object1);
                // Kind 1: arguments0 is the chat room activity and arguments1 the RoomListCache
                // record the password was entered for.
                BaseChatRoomActivity.onPasswordInput(((BaseChatRoomActivity)(chatRoomActivity)), ((MyRoomListRequest.RoomListCache)(record)), ((int)(res0)), ((Object)(message)));
                return;
            default:
                String uid = (String)object0;
                UpdateCallback updateCallback = (UpdateCallback)object1;
                // Other kinds: arguments0 is a uid string and arguments1 the callback handed to
                // onMembersFetched, which takes them in a different order than they are stored.
                UserInfoCache.onMembersFetched(((int)(res0)), ((UpdateCallback)(updateCallback)), ((Object)(message)), ((String)(uid)));
                return;
        }
    }
}
