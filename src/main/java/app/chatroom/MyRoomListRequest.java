/*
 * Requests the user's rooms page by page. RoomListCache keeps the combined list in a process-wide
 * LiveData. getRoomList turns a page's "d" array into ChatRoomSummary objects sorted by the key
 * order in "l". RoomListCache.refresh starts loadAllRooms on the shared executor, which pages with
 * the running list size as the offset until a short page, then either posts the list or sets the
 * failed flag. getInstance retries after a failure, and a refresh while logged out waits for a
 * session callback.
 */
package app.chatroom;

import android.content.Context;

import app.chat.CdnConfig;
import app.chatroom2.ChatRoomSummary;
import app.room.SafeCallbackRunner;
import app.room.UserInfoCache;
import app.util.AppUtils;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class MyRoomListRequest extends JsonRequest {

    /**
     * Only offsets above 0 add "of"; for example 0 sends none.
     */
    public MyRoomListRequest(final int offset) {
        super(true, true);
        request.addParam("f", "a");
        if (offset > 0) {
            request.addIntParam(offset, "of");
        } 
        request.addLongParam(System.currentTimeMillis(), "ts");
    }
    
    public List<ChatRoomSummary> getRoomList(Context context) throws JSONException {
        List<ChatRoomSummary> roomList = null; //returns null unless the result code is 0
        if (response.getInt("r") == 0) {
            final JSONArray roomJson = response.getJSONArray("d");
            final ArrayList<ChatRoomSummary> list = new ArrayList<>(roomJson.length() + 1);
            for (int i = 0; i < roomJson.length(); i++) {
                list.add(new ChatRoomSummary(context, roomJson.getJSONObject(i)));
            }
            // sort by the key order given in "l"
            final JSONArray rankList = response.getJSONArray("l");
            final HashMap<String, Integer> orderMap= new HashMap<>();
            for (int i = 0; i < rankList.length(); i++) {
                orderMap.put(rankList.getString(i), i);
            }
            // Keys listed in "l" come first in their listed order, and unlisted rooms follow in
            // the order received. For example, l = [b, a] with rooms a, b, c gives b, a, c.
            Collections.sort(list, new RoomOrderComparator(orderMap));
            roomList = list;
        }
        return roomList;
    }
    
    @Override
    protected String getRequestURL(){
         return "https://api.roomservice.example/chatroom/myl";
     }

    public static final class RoomListCache {
        /**
         * Holds the application context, so the singleton keeps no activity alive.
         */
        private final Context appContext;
        private final androidx.lifecycle.MutableLiveData<ArrayList<ChatRoomSummary>> rooms;
        /**
         * Created lazily under getInstance's lock and kept for the life of the process.
         */
        private static RoomListCache instance;
        /**
         * Both flags are volatile because loadAllRooms writes them on the executor thread while
         * refresh and getInstance read them on other threads.
         */
        private volatile boolean failed = false;
        private volatile boolean loading = false;

        private RoomListCache(Context context) {
            super();
            this.rooms = new androidx.lifecycle.MutableLiveData<>();
            this.appContext = context.getApplicationContext();
            // The first load starts here, so the first getInstance call already begins fetching.
            refresh();
        }

        public static void loadAllRooms(RoomListCache instance) {
            Context context = instance.appContext;
            ArrayList<ChatRoomSummary> rooms = new ArrayList<>();
            int more;
            do {
                UserInfoCache.ensureHost();
                // The offset is the number of rooms collected so far, so each page continues after
                // the previous one.
                MyRoomListRequest request = new MyRoomListRequest(rooms.size());
                try {
                    if (request.getJSONResult() == 0) {
                        List<ChatRoomSummary> r = request.getRoomList(context);
                        final boolean hasMore = (request.response.getInt("r") == 0)
                                && r.size() >= 20;
                        more = hasMore ? 1 : 0;
                        rooms.addAll(r);
                    } else {
                        // A non-zero result or a JSON error discards every page collected, so a
                        // partial list is not posted.
                        rooms = null;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rooms = null;
                    break;
                }
            } while (more != 0);
            if (rooms == null) {
                instance.failed = true;
            } else {
                instance.failed = false;
                // postValue is used because this code runs off the main thread.
                instance.rooms.postValue(rooms);
            }
            // Clearing loading last lets the next refresh start another load.
            instance.loading = false;
        }

        // Safe Singleton getter
        public static synchronized RoomListCache getInstance(Context context) {
            if (instance == null) {
                instance = new RoomListCache(context);
            }
            // A failed previous load is retried each time the instance is looked up.
            if (instance.failed) {
                instance.refresh();
            }
            return instance;
        }

        // getters
        public androidx.lifecycle.MutableLiveData<ArrayList<ChatRoomSummary>> getRooms() {
            return rooms;
        }

        public boolean containsRoom(String key) {
            // Reads only the last posted list, so this returns false before the first load
            // completes.
            ArrayList<ChatRoomSummary> list = rooms.getValue();
            if (list != null) {
                for (ChatRoomSummary r : list) {
                    if (r.key.equals(key)) return true;
                }
            }
            return false;
        }

        public void refresh() {
            if (UserInfoCache.isSessionActive()) {
                if (loading) return;
                // loading is set before the network check so overlapping calls see a load in
                // progress. The offline branch clears it again and marks the cache failed, so
                // getInstance retries later.
                loading = true;
                if (!AppUtils.isNetworkConnected(appContext)) {
                    loading = false;
                    failed = true;
                    return;
                }
                CdnConfig.executor.execute(() -> {
                    loadAllRooms(this);
                });
            } else {
                // 로그인 콜백 등록
                UserInfoCache.getHostCallback();
                // When logged out, the kind 0 RoomUpdateCallback calls refresh again once the
                // session callback fires with a session active.
                SessionManager.addCallback(new SafeCallbackRunner(new RoomUpdateCallback(this, 0)));
            }
        }
    }
}
