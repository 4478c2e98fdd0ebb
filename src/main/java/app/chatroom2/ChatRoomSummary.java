/*
 * Builds a lightweight room record from a JSON list entry, with the same official-name rule as the
 * detailed record. It also offers static helpers that turn a user count into a level label. Two
 * summaries are equal when their keys match.
 */
package app.chatroom2;

import android.content.Context;
import android.content.res.Resources;

import io.agora.chatroom.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.room.UserInfoCache;

public final class ChatRoomSummary {

    public final long timestamp;
    public long expireTime;

    public final String key;
    public final String category;

    public String name; // 房间名称
    public String summary;
    public String imageUrl;
    public long memberLimit;
    public int lockMode;


    public ChatRoomSummary(Context context, JSONObject entity) throws JSONException {
        this.key = entity.getString("k");
        this.category = entity.getString("c");
        entity.getString("lan");
        // Unlike ChatRoomDetail, no key is exempt from the official-name rule here, including
        // "RD_001".
        if (UserInfoCache.hasUpperPrefix(key)) {
            try {
                this.name = context.getString(R.string.ch_official_chatroom_name);
            } catch (Resources.NotFoundException e) {
                this.name = "Official Club";
            }
        } else {
            this.name = entity.getString("n");
        }
        // "sm" is required here; a missing value throws JSONException.
        this.summary = entity.getString("sm");
        entity.optString("tag");
        // The member limit comes from "u". In the detailed record it comes from "ul".
        this.memberLimit = entity.optLong("u");
        this.imageUrl = entity.optString("img");
        this.lockMode = entity.optInt("pwd", 0);
        this.timestamp = entity.optLong("ts", 0);
        this.expireTime = entity.optLong("exp", 0);
    }

    public static String formatLabel(Context context, long numUsers, boolean isMainChannel) {
        // The main channel always shows the official-account string, whatever the count.
        return isMainChannel ? context.getString(live.aha.n.R.string.official_account) : formatLevel(numUsers);
    }

    public static String formatLevel(long numUsers) {
        if (numUsers < 100) {
            return "Lv 1";
        } else if (numUsers < 500) {
            return "Lv 2";
        } else if (numUsers < 1000) {
            return "Lv 3";
        }
        // numUsers / 1000 is long division before the logarithm. So 1000 gives 1 and Lv 4, 2500
        // gives 2 and Lv 5, 4000 gives 4 and Lv 6. 3999 gives 3, floor(log2 3) = 1, and so Lv 5.
        return "Lv " + (4 + (int) Math.floor(Math.log(numUsers / 1000) / Math.log(2)));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass instance is never equal.
        if (ChatRoomSummary.class != obj.getClass()) {
            return false;
        }
        // Identity is the key alone, matching hashCode. Other fields may differ between equal
        // summaries.
        return key.equals(((ChatRoomSummary) obj).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

}
