/*
 * Extends a parsed UserProfile with the detail fields of the same JSON, and keeps the raw JSON
 * text. fromJson parses the base profile, reads each optional extra key only if present, and
 * registers the base profile in TrackingInstant.userCache. Hobby lists arrive as a JSON string of
 * indexes, and parseHobbies turns them into localized names through the fixed resource table from
 * getHobbyResIds. Online and active state are derived from integer codes kept privately.
 */
package app.effect;

import android.content.Context;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserProfile2 {
    private final UserProfile source;
    /**
     * Stays "" unless the JSON has "vd".
     */
    public String videoUrl = "";
    /**
     * The complete source JSON, serialized again by toString, including keys this class does not
     * read.
     */
    public final String rawJson;
    private UserProfile2(UserProfile source, String rawJson) {
        this.source = source;
        this.rawJson = rawJson;
    }
    public long joinTime;
    public boolean verified;
    private int status;
    public String hobbies;
    public int timezone;
    private int activeLevel;

    public static UserProfile2 fromJson(JSONObject jobj) {
        try {
            // Any failure, whether in the base parse or in an extra key of the wrong type, is
            // caught below and makes the whole call return null.
            UserProfile p = UserProfile.fromJson(jobj);
            UserProfile2 p2 = new UserProfile2(p, jobj.toString());
            // Each extra key is optional. A missing one leaves the field at its default, for
            // example verified false and timezone 0.
            if (jobj.has("zc")) {
                p2.joinTime = jobj.getLong("zc");
            }
            if (jobj.has("z")) {
                p2.verified = jobj.getInt("z") == 1;
            }
            if (jobj.has("st")) {
                p2.status = jobj.getInt("st");
            }
            if (jobj.has("hob")) {
                p2.hobbies = jobj.getString("hob");
            }
            if (jobj.has("tz")) {
                p2.timezone = jobj.getInt("tz");
            }
            if (jobj.has("bst")) {
                p2.activeLevel = jobj.getInt("bst");
            }
            if (jobj.has("vd")) {
                p2.videoUrl = jobj.getString("vd");
            }
            // The base profile is cached only after every extra field has parsed, so a failed
            // parse adds nothing to the cache.
            TrackingInstant.userCache.put(p.userId, p);
            return p2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String[] parseHobbies(Context context, String hobbyJson) {
        try {
            // A null argument throws here and is caught, giving null like an empty string, a
            // missing "d" or an empty array.
            if (hobbyJson.length() == 0) return null;
            final JSONObject jobj = new JSONObject(hobbyJson);
            if (!jobj.has("d")) return null;
            final JSONArray array = jobj.getJSONArray("d");
            final int count = array.length();
            if (count == 0) return null;

            final int[] resIds = getHobbyResIds();
            final String[] result = new String[count];
            for (int i = 0; i < count; i++) {
                // Each JSON value indexes the table from zero, so 0 gives hobby_001 and 56 gives
                // hobby_057. An index outside 0..56 throws, and the catch then discards the whole
                // result as null.
                result[i] = context.getString(resIds[array.getInt(i)]);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int[] hobbyIds;

    public static int[] getHobbyResIds() {
        // The table is built on first use and reused afterwards, with 57 entries in hobby number
        // order.
        if (hobbyIds != null) return hobbyIds;
        hobbyIds = new int[]{R.string.hobby_001,
                R.string.hobby_002, R.string.hobby_003, R.string.hobby_004,
                R.string.hobby_005, R.string.hobby_006, R.string.hobby_007,
                R.string.hobby_008, R.string.hobby_009, R.string.hobby_010,
                R.string.hobby_011, R.string.hobby_012, R.string.hobby_013,
                R.string.hobby_014, R.string.hobby_015, R.string.hobby_016,
                R.string.hobby_017, R.string.hobby_018, R.string.hobby_019,
                R.string.hobby_020, R.string.hobby_021, R.string.hobby_022,
                R.string.hobby_023, R.string.hobby_024, R.string.hobby_025,
                R.string.hobby_026, R.string.hobby_027, R.string.hobby_028,
                R.string.hobby_029, R.string.hobby_030, R.string.hobby_031,
                R.string.hobby_032, R.string.hobby_033, R.string.hobby_034,
                R.string.hobby_035, R.string.hobby_036, R.string.hobby_037,
                R.string.hobby_038, R.string.hobby_039, R.string.hobby_040,
                R.string.hobby_041, R.string.hobby_042, R.string.hobby_043,
                R.string.hobby_044, R.string.hobby_045, R.string.hobby_046,
                R.string.hobby_047, R.string.hobby_048, R.string.hobby_049,
                R.string.hobby_050, R.string.hobby_051, R.string.hobby_052,
                R.string.hobby_053, R.string.hobby_054, R.string.hobby_055,
                R.string.hobby_056, R.string.hobby_057};
        return hobbyIds;
    }

    public final UserProfile getSource() {
        return this.source;
    }

    public final boolean isActive() {
        // Only a level above 1 counts as active. setActive writes 2 or 0, so it maps cleanly onto
        // this test.
        return activeLevel > 1;
    }

    public final boolean isOnline() {
        // Status codes 1 and 3 count as online; 0, 2 and a missing "st" do not.
        return status == 1 || status == 3;
    }

    public final void setActive(boolean active) {
        activeLevel = active ? 2 : 0;
    }
}
