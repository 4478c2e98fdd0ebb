/*
 * Turns one room JSON object into a detailed room record. It decodes the name, the member list,
 * numbered attributes and the admin set. Required keys are read with get calls, so a missing one
 * throws JSONException and no object is built. Optional keys fall back to defaults. Members pass
 * through two stages: first into raw String[] rows, then into ChatUserInfo objects in memberList.
 */
package app.chatroom2;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import io.agora.chatroom.R;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.room.UserInfoCache;

public final class ChatRoomDetail {
    public final String key;
    public final String category;

    /**
     * Attributes come from the "up" object. Each entry is keyed by its JSON name parsed as an int.
     */
    public final SparseArray<String> attributes = new SparseArray<>(10);

    public long loadTime;
    public final ArrayList<ChatUserInfo> memberList;
    public final ArrayList members;
    public long expireTime;

    public String name;
    public String summary;
    public long userLimit;
    public String background;

    public int followerCount;
    public String imageUrl;
    public boolean flagged;
    public int lockMode;
    public String announcement; // 公告
    public final HashSet admins;

    /**
     * enterTime is stored as loadTime as given. It is not read from the JSON.
     */
    public ChatRoomDetail(Context context, JSONObject jsonObject, long enterTime) throws JSONException {
        this.key = jsonObject.getString("k");
        this.category = jsonObject.getString("c");
        jsonObject.getString("lan");
        this.lockMode = jsonObject.optInt("pwd", 0);

        // A key accepted by UserInfoCache.hasUpperPrefix gets the localized official name instead
        // of "n", except for the exact key "RD_001". If the string resource is missing, the
        // literal fallback name is used.
        if (UserInfoCache.hasUpperPrefix(key) && !TextUtils.equals(key, "RD_001")) {
            // 国际化房间名称
            try {
                this.name = context.getString(R.string.ch_official_chatroom_name);
            } catch (Resources.NotFoundException e) {
                this.name = "Official Club";
            }
        } else {
            this.name = jsonObject.getString("n");
        }

        if (jsonObject.has("u")) {
            JSONArray usersArray = jsonObject.getJSONArray("u");
            // Each row keeps a fixed column order: 0 "h" id, 1 "img", 2 "n", 3 "g" as text, 4
            // "sm", 5 "ut", 6 "nn". The second loop reads the rows by these indexes, so both loops
            // must change together.
            members = new ArrayList(usersArray.length() + 1);
            for (int i = 0; i < usersArray.length(); i++) {
                JSONObject jsonUser = usersArray.getJSONObject(i);
                String[] userDatas = new String[]{
                        jsonUser.getString("h"),
                        jsonUser.getString("img"),
                        jsonUser.getString("n"),
                        String.valueOf(jsonUser.getInt("g")),
                        jsonUser.optString("sm", ""),
                        String.valueOf(jsonUser.optLong("ut", 0)),
                        String.valueOf(jsonUser.optLong("nn", 0))
                };
                members.add(userDatas);
            }
        } else {
            members = new ArrayList();
        }

        int length = members.size();
        memberList = new ArrayList<>(length);
        // "g" round-trips through a String and is parsed back as the int level. "ut" is parsed
        // back as joinTime.
        for (String[] data : (ArrayList<String[]>) members) {
            String userId = data[0];
            String displayName = data[2];
            String avatarUrl = data[1];
            ChatUserInfo user = new ChatUserInfo(Integer.parseInt(data[3]), userId, displayName, avatarUrl);
            user.extra = data[4];
            user.joinTime = Long.parseLong(data[5]);
            Long.parseLong(data[6]);

            // a member whose id equals the room key goes first
            if (TextUtils.equals(key, user.getUserId())) {
                // A member whose id equals the room key is moved to the front. For example, key
                // "abc" with ids [x, abc, y] gives [abc, x, y]. If several ids match, the last one
                // read ends up first.
                memberList.add(0, user);
            } else {
                memberList.add(user);
            }
        }

        this.userLimit = jsonObject.optLong("ul");
        this.imageUrl = jsonObject.optString("img");
        this.summary = jsonObject.optString("sm");
        jsonObject.optString("tag");
        this.flagged = jsonObject.optInt("fl") == 1;
        this.followerCount = jsonObject.optInt("fc", 0);

        Object obj = jsonObject.opt("up");
        // "up" is read only when it is a JSON object; any other type leaves attributes empty. A
        // name that is not an integer throws NumberFormatException. For example, {"3":"red"} makes
        // attributes.get(3) return "red".
        if (obj instanceof JSONObject) {
            JSONObject json = jsonObject.getJSONObject("up");
            JSONArray array = json.names();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String name = array.getString(i);
                    attributes.put(Integer.parseInt(name), json.getString(name));
                }
            }
        }

        jsonObject.getLong("ls");
        if (jsonObject.has("bg")) {
            // background stays null when "bg" is absent.
            this.background = jsonObject.getString("bg");
        }
        this.expireTime = jsonObject.optLong("exp", 0);
        this.announcement = jsonObject.optString("announce", "");
        this.admins = new HashSet();
        // Admin ids go into a HashSet, so repeated ids are stored once. A missing "adm" leaves the
        // set empty.
        JSONArray adminData = jsonObject.optJSONArray("adm");
        if (adminData != null) {
            // 管理员
            for (int i = 0; i < adminData.length(); i++) {
                this.admins.add(adminData.getString(i));
            }
        }
        this.loadTime = enterTime;
    }
}
