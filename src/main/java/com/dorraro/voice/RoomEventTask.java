package com.dorraro.voice;

import android.text.TextUtils;

import app.chatroom2.ChatRoomOption;
import app.chatroom2.ChatUserInfo;
import app.room.UserInfoCache;
import call.UpdateCallback;

import java.util.ArrayList;
import java.util.List;

// Runnable that performs one of several room updates, selected by kind.
public final class RoomEventTask implements Runnable {

    /**
     * Selects the branch in run(). The types of target and payload depend on it and are cast
     * unchecked, so a mismatched pair throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    // Constructor to initialize the kind, target and payload.
    public RoomEventTask(int k, Object t, Object p) {
        kind = k;
        target = t;
        payload = p;
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 each expect their own target and payload. Any other value fetches users for
        // a List<String> of ids with an UpdateCallback.
        switch (kind) {

            case 0:
                // in ui thread
                RoomEventCallback r = (RoomEventCallback) target;
                String userId = (String) payload;
                RoomController room = r.room;

                // Retrieve the list of members in the room.
                // Remove the member with the given user ID from the list.
                // Update the LiveData with the modified list.
                // Check if there are more members in the room.
                // Update the handler based on the remaining members.
                ArrayList<ChatUserInfo> members = (ArrayList<ChatUserInfo>) RoomController.getMembersLiveOf(room).getValue(); // Get the current list of members.
                // Nothing changes when the list is null or holds no entry equal to one built from
                // this id alone. The copy publishes a new list instance rather than the one just
                // mutated.
                if (members != null && members.remove(new ChatUserInfo(userId))) {
                    // Create a new list and copy elements from the old list.
                    ArrayList<ChatUserInfo> copy = new ArrayList<>(members);
                    // Example: from three members down to two leaves hasMembers true; from two
                    // down to one makes it false.
                    RoomController.getMembersLiveOf(room).setValue(copy);

                    // Update the handler based on whether there are more members.
                    RoomController.getRHandlerOf(room).onUsersChanged(copy.size() > 1);
                }
                return;

            case 1:
                ((RoomController.RoomHandler) target).clearSeatsOf((String) payload);
                return;

            case 2:
                RoomController.RoomHandler rh = (RoomController.RoomHandler) target;
                String[] found = (String[]) payload;
                RoomController roomManager = rh.manager;
                // found is indexed by seat, so it must hold at least as many entries as there are
                // options.
                ChatRoomOption[] options = RoomController.getMessagesOf(roomManager).getSlots();// Retrieve the current seat options.

                // Iterate through the seat options and bring each one in line
                // with the state reported for it, refreshing every changed seat.
                for (int q = 0; q < options.length; q++) {
                    ChatRoomOption option = options[q];
                    // A null option counts as unflagged. Only seats whose state changes are
                    // replaced and refreshed. For example, found {"0","1"} flags an unflagged seat
                    // 0 and clears a flagged seat 1.
                    if (option == null || !option.isFlag()) {
                        if (TextUtils.equals(found[q], "0")) { // Reported as "0": set the flagged option
                            roomManager.getMessages().setSlot(q, new ChatRoomOption(true));
                            RoomController.notifySeatChanged(roomManager, q);
                        }
                    }else {
                        if (!TextUtils.equals(found[q], "0")) { // No longer "0": clear the option
                            RoomController.getMessagesOf(roomManager).setSlot(q, null);
                            RoomController.notifySeatChanged(roomManager, q);
                        }
                    }
                }
                return;

            case 3:
                RoomController.removeMember((RoomController) target, (String) payload);
                return;

            default:
                UserInfoCache.fetchUsers((List<String>) target, (UpdateCallback) payload);
                return;
        }
    }
}
