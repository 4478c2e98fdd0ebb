/*
 * Orders ChatRoomSummary objects by their key's position in a map from key to rank, as
 * MyRoomListRequest.getRoomList uses it.
 */
package app.chatroom;

import app.chatroom2.ChatRoomSummary;

import java.util.Comparator;
import java.util.HashMap;

public final class RoomOrderComparator implements Comparator {
    public final HashMap rank;

    public RoomOrderComparator(HashMap list){
        this.rank = list;
    }
    
    @Override
    public int compare(Object k1, Object k2) {            //It will give ascending order.
        final ChatRoomSummary r1 = (ChatRoomSummary) k1;
        final ChatRoomSummary r2 = (ChatRoomSummary) k2;
        final boolean h1 = rank.containsKey(r1.key);
        final boolean h2 = rank.containsKey(r2.key);
        // A ranked room always sorts before an unranked one. Two unranked rooms compare equal, so
        // the stable Collections.sort keeps their input order.
        if (h1 != h2) return h1 ? -1 : 1;
        // A lower rank comes first; for example, ranks 0 and 2 give a negative result.
        return h1 ? Integer.compare((int)rank.get(r1.key), (int)rank.get(r2.key)) : 0;
    }
}
