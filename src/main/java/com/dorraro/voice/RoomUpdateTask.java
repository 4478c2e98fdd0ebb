/*
 * Kind 0 applies a JSON change set to the cached room detail, but only when the detail belongs to
 * the current session. Kind 1 finishes an RTC join: it syncs seat flags, sets the local user's
 * client role and starts the heartbeat. Kind 2 parses a raw socket string and hands the JSON to
 * the socket's response dispatcher. Each kind casts target and payload to its own types.
 */
package com.dorraro.voice;

import android.content.res.Resources;
import android.text.TextUtils;

import app.chatroom2.ChatRoomDetail;
import app.chatroom2.ChatRoomMember;
import app.chatroom2.ChatRoomOption;

import app.room.UserInfoCache;

import io.agora.chatroom.R;

import org.json.JSONException;
import org.json.JSONObject;

// Runs one of several deferred room updates, chosen by kind.
public final class RoomUpdateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public RoomUpdateTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                RoomEventCallback callback2 = (RoomEventCallback) target;
                JSONObject jSONObject = (JSONObject) payload;
                RoomController roomManager2 = callback2.room;
                try {
                    // The detail is edited in place, then set again on the same LiveData so that
                    // observers are notified.
                    ChatRoomDetail chatRoomDetail = (ChatRoomDetail) RoomController.getRoomInfoLiveOf(roomManager2).getValue();
                    if (jSONObject != null) {
                        if (chatRoomDetail != null) {
                            // Nothing changes when the session key differs, the JSON is null or no
                            // detail is cached; the task simply returns.
                            if (TextUtils.equals(chatRoomDetail.key, roomManager2.getSessionKey())) {
                                // Only keys that are present get applied, so a change set like
                                // {"n":"Lobby"} updates just the name and leaves the other fields
                                // alone.
                                if (jSONObject.has("n")) {
                                    chatRoomDetail.name = jSONObject.getString("n");
                                }
                                if (jSONObject.has("sm")) {
                                    chatRoomDetail.summary = jSONObject.getString("sm");
                                }
                                if (jSONObject.has("img")) {
                                    chatRoomDetail.imageUrl = jSONObject.getString("img");
                                }
                                if (jSONObject.has("bg")) {
                                    chatRoomDetail.background = jSONObject.getString("bg");
                                }
                                if (jSONObject.has("pwd")) {
                                    // The lock mode comes from whether a password is present:
                                    // "pwd":"1234" gives 1, and "pwd":"" gives 0.
                                    chatRoomDetail.lockMode = !TextUtils.isEmpty(jSONObject.getString("pwd")) ? 1 : 0;
                                }
                                if (jSONObject.has("announce")) {
                                    // optString is read with a default and does not throw here as
                                    // getString can. An empty announcement is stored but adds no
                                    // chat message.
                                    String optString = jSONObject.optString("announce", "");
                                    chatRoomDetail.announcement = optString;
                                    if (!TextUtils.isEmpty(optString)) {
                                        // The heading and the text are joined by a <br> break and
                                        // passed as the argument to the bold_text_green format
                                        // string. The false argument means no view check is made
                                        // when adding.
                                        RoomController.getMessagesOf(roomManager2).addItem(new ChatRoomMember(4, RoomController.getContextOf(roomManager2).getString(R.string.bold_text_green, RoomController.getContextOf(roomManager2).getString(R.string.ch_room_announcement) + "<br>" + optString), "10003"), false);
                                        if (RoomController.getViewOf(roomManager2) != null) {
                                            ((BaseChatRoomActivity) RoomController.getViewOf(roomManager2)).onMessagesChanged();
                                        }
                                    }
                                }
                                // setValue is reached only on the matching-session path, after
                                // every present key has been applied.
                                RoomController.getRoomInfoLiveOf(roomManager2).setValue(chatRoomDetail);
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed value or a missing string resource ends the update early. Fields
                    // already set stay in the object but are never republished through setValue.
                    e.printStackTrace();
                } catch (Resources.NotFoundException e2) {
                    e2.printStackTrace();
                }
                return;
            }
            case 1: {
                RtcOwnerHolder holder = (RtcOwnerHolder) target;
                RoomRtcManager manager = holder.manager;
                manager.joined = true;
                manager.joining = false;
                // Without an RTC callback the join flags still change, but no seat sync, role
                // change or heartbeat happens.
                if (RoomRtcManager.callbackOf(manager) != null) {
                    RoomController.RoomRtcCallback callback = (RoomController.RoomRtcCallback) RoomRtcManager.callbackOf(manager);
                    RoomController roomManager = callback.roomController;
                    // Empty seats are null slots and are skipped. Every other slot whose flag is
                    // false and whose string value is non-empty has setFlag(value, false) called
                    // for it.
                    for (ChatRoomOption slot : RoomController.getMessagesOf(roomManager).getSlots()) {
                        if (slot != null) {
                            if (!slot.isFlag() && !TextUtils.isEmpty(slot.getStringValue())) {
                                RoomController.getMessagesOf(roomManager).setFlag(slot.getStringValue(), false);
                            }
                        }
                    }
                    // indexOfSlot returns -1 when the current user holds no seat. Otherwise the
                    // user gets client role 1 and their own flag is set to false.
                    if (roomManager.getMessages().indexOfSlot(UserInfoCache.currentUserId) != -1) {
                        RoomController.getVoiceEngineOf(roomManager).setClientRole(1);
                        RoomController.getMessagesOf(roomManager).setFlag(UserInfoCache.currentUserId, false);
                    }
                    // The heartbeat starts only after the seat sync and role change above.
                    RoomController.getRHandlerOf(roomManager).startHeartbeat();
                    return;
                }
                return;
            }
            case 2: {
                RoomClient.RoomSocket socket = (RoomClient.RoomSocket) target;
                String str = (String) payload;
                try {
                    // The string is parsed here, so a malformed message is printed and dropped
                    // before it reaches dispatchResponse.
                    RoomClient.RoomSocket.dispatchResponse(socket, new JSONObject(str));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            default:
                // No caller builds a kind above 2; the text handler this branch named is gone.
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
