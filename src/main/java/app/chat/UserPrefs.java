/*
 * User state for the whole process, backed by the private "rxs" preferences file and the default
 * preferences. Static fields cache the signed-in hiNo, the effect map, per-id notify flags, the
 * region and a session state number. getHiNo, getEffectMap, isNotifyEnabled and getRegion fill
 * their cache on first use and then stop rereading storage, so writers update both the cache and
 * the preferences, and logout clears both. Quiet hours are packed into one int, one byte per
 * field.
 */
package app.chat;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.effect.EffectOption;

import app.theme.ThemeManager;

import com.velbetro.sayhi.ChatDataHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;

import live.aha.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPrefs {

    private static boolean mSessionActive;
    private static int state;
    /**
     * Mirrors the "N" + id flags so each id reads preferences at most once; logout does not clear
     * it.
     */
    private static HashMap<String, Boolean> notifyMap = new HashMap<>();
    private static JSONObject effectMap = null;

    private static String hiNo;

    private static String region;
    public static final int DEFAULT_VALUE = 0;

    /**
     * -1 marks a value that was never stored; getLastAgeRange returns 0 for the same case.
     */
    public static boolean isLastAgeUnset(Context c) {
        return c.getSharedPreferences("rxs", 0).getInt("rLaN", -1) == -1;
    }

    public static void logout(Context context) {
        final SharedPreferences sp = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        // "lgoutHN" and a non-empty "skpk8" are read before clearing so they survive it, and
        // "sctC" is set true afterwards.
        final String val = sp.getString("lgoutHN", null);
        final String skpk8 = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("skpk8", null);
        final SharedPreferences.Editor ed = sp.edit();
        // Editor.clear is applied before the puts of the same commit, whatever the call order, so
        // the preserved values are not wiped.
        ed.clear();
        ed.putBoolean("sctC", true);
        if (val != null) {
            ed.putString("lgoutHN", val);
        }
        if (skpk8 != null && skpk8.length() > 0) {
            ed.putString("skpk8", skpk8);
        }
        ed.apply();
        context.getSharedPreferences("rxp", 0).edit().clear().apply();
        context.getSharedPreferences("srxRmt", 0).edit().clear().apply();
        context.getSharedPreferences("srmt", 0).edit().clear().apply();
        context.deleteFile("rchats.dat");
        context.deleteFile("rgrp.dat");
        // Resetting the caches makes the next getHiNo reread preferences, which now hold no hiNo.
        hiNo = null;
        effectMap = null;
        File f = context.getFileStreamPath("rgrp.dat");
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Fetches the friend list and each friend's status again (ContactsRequest, sop
     * gt=get_contacts with d=1: profiles, ids and "st") on the calling thread and stores them.
     * Returns 0 when that worked, -1 when it could not be made (logged out, offline) or failed.
     */
    public static int refreshStatus(Context context) {
        if (!live.aha.ui.TrackingInstant.isLoggedIn() || !AppUtils.isNetworkConnected(context)) {
            return -1;
        }
        // A one-element array lets the lambda write the result. It is set only if the callback
        // runs before fetchAndStore returns; otherwise -1 stays.
        final int[] code = {-1};
        app.util.FriendSyncManager.fetchAndStore(app.util.FriendSyncManager.getInstance(),
                context.getApplicationContext(), true, (result, extra) -> code[0] = result);
        // Any nonzero result collapses to -1.
        return code[0] == 0 ? 0 : -1;
    }

    public static void setState(int s) {
        state = s;
    }

    /**
     * 2 is the only state that isNotReady treats as ready.
     */
    public static void markStateReady() {
        state = 2;
    }

    public static int getState() {
        return state;
    }

    /**
     * The initial state 0, and every value other than 2, counts as not ready.
     */
    public static boolean isNotReady() {
        return state != 2;
    }

    public static boolean isTlsEnabled(Context c, String pid) {
        if (pid == null || pid.length() == 0) {
            return false;
        }
        // The flag is stored per language code and id, and defaults to true.
        return c.getSharedPreferences("rxs", Context.MODE_PRIVATE).getBoolean("TlsN" + AppUtils.getLanguageCode() + pid, true);
    }

    public static void saveProfile(int is_female, Context c, String hiNo) {
        try {
            final SharedPreferences sp = c.getSharedPreferences("rxs", Context.MODE_PRIVATE);

            // Both branches leave the cached hiNo equal to the argument, null included, so the
            // cached user switches whenever this runs.
            if (UserPrefs.hiNo == null) {
                UserPrefs.hiNo = hiNo;
            }
            else if (!UserPrefs.hiNo.equals(hiNo)) {
                UserPrefs.hiNo = hiNo;
            }

            sp.edit().putInt("gender", is_female).putString("hiNo", hiNo).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setSessionActive(boolean active) {
        mSessionActive = active;
    }

    public static boolean isSessionActive() {
        return mSessionActive;
    }

    public static boolean isNotificationsOn(Context context) {
        try {
            // Defaults to on; a failure while reading preferences reports off.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nTf", true);
        } catch (Exception ex) {
            return false;
        }
    }

    public static void setNotificationsOn(Context context, boolean state) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("nTf", state).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isVoicemailNew(Context c) {
        final String hiNo = getHiNo(c);
        // A per-user flag: with no hiNo it reads false, and setVoicemailNew does nothing.
        if (TextUtils.isEmpty(hiNo)) {
            return false;
        }
        return c.getSharedPreferences("rxs", 0).getBoolean("vmRnew" + hiNo, false);
    }

    public static void setVoicemailNew(Context c, boolean state) {
        final String hiNo = getHiNo(c);
        if (TextUtils.isEmpty(hiNo)) {
            return;
        }
        c.getSharedPreferences("rxs", 0).edit().putBoolean("vmRnew" + hiNo, state).apply();
    }

    public static JSONObject getEffectMap(Context c) {
        try {
            // Parsed once from "mEf". Invalid JSON leaves effectMap null, so this returns null and
            // each later call tries to parse again.
            if (effectMap == null) {
                final String val = c.getSharedPreferences("rxs", 0).getString("mEf", null);
                if (val != null) {
                    effectMap = new JSONObject(val);
                } else {
                    effectMap = new JSONObject();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return effectMap;
    }

    public static void saveEffect(Context c, EffectOption newOpt) {
        try {
            if (effectMap == null) {
                getEffectMap(c);
            }
            final SharedPreferences sp = c.getSharedPreferences("rxs", 0);
            // A null option wipes every stored effect.
            if (newOpt == null) {
                effectMap = new JSONObject();
                sp.edit().remove("mEf").apply();
                return;
            }

            final int type = newOpt.getType();
            final String key = newOpt.getKey();

            // The map is keyed by effect type as a string, and an empty key or "cancel" removes
            // that type. For example, type 0 with key "x" stores {"0":"x"}.
            if (key == null || key.length() == 0 || key.equals("cancel")) {
                effectMap.remove(String.valueOf(type));
            } else {
                effectMap.put(String.valueOf(type), key);
            }

            // The whole map is rewritten each time. If it is still null after a failed parse, the
            // put throws, the error is printed and nothing is saved.
            sp.edit().putString("mEf", effectMap.toString()).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setNotifyEnabled(Context c, boolean enabled, String id) {
        notifyMap.put(id, enabled);
        c.getSharedPreferences("rxs", 0).edit().putBoolean("N" + id, enabled).apply();
    }

    public static void setSyncKey(Context c, int syncKey) {
        c.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putInt("syCKey", syncKey).apply();
    }

    public static int getSyncKey(Context c) {
        // -1 means no sync key has been stored.
        return c.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("syCKey", -1);
    }

    public static int getGender(Context c) {
        return c.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("gender", DEFAULT_VALUE);
    }

    public static String getHiNo(Context c) {
        // Only a non-null value is cached, so a missing hiNo is reread from preferences on every
        // call.
        if (hiNo != null) {
            return hiNo;
        }

        hiNo = c.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("hiNo", null);
        return hiNo;
    }

    /**
     * Overrides getRegion's lookup; passing null makes the next getRegion compute it again.
     */
    public static void setCachedRegion(String r) {
        region = r;
    }

    public static void saveLoginInfo(Activity activity, int ageRange, String userId, String hiName, int gender, String hiNo) {

        final SharedPreferences sp = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("fW", hiName);
        ed.putInt("gender", gender);
        ed.putString("hiNo", hiNo);
        ed.putString("fU", userId);
        ed.putInt("rLaN", ageRange);

        ed.apply();
        // Login also replaces the stored effect for this option's type with the cross-process
        // effect key.
        EffectOption eo = new EffectOption(0, activity, activity.getString(R.string.effect_key_cross_process));
        saveEffect(activity, eo);
    }

    public static int getLastAgeRange(Context c) {
        return c.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("rLaN", DEFAULT_VALUE);
    }

    public static void saveUserInfo(long userType, Context context, String hiName) {
        SharedPreferences sp = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        long oldVal = sp.getLong("usrTye", 0);

        SharedPreferences.Editor ed = sp.edit();

        if (hiName != null && hiName.length() > 0) {
            ed.putString("displayName", hiName);
        }

        // -1 leaves the user type as it is, and an equal value is not rewritten; an empty name
        // also keeps the old one.
        if (userType != -1 && oldVal != userType) {
            ed.putLong("usrTye", userType);
        }

        ed.apply();
    }

    public static boolean isInQuietHours(Context c) {
        try {
            int[] pT = loadQuietHours(c);
            if (pT == null) {
                return false;
            }
            int fromH = pT[0];
            int fromM = pT[1];
            int toH = pT[2];
            int toM = pT[3];

            Calendar cal = Calendar.getInstance();
            int curH = cal.get(Calendar.HOUR_OF_DAY);
            int curM = cal.get(Calendar.MINUTE);

            // End and current hours that fall before the start hour move into the next day, so
            // windows that cross midnight still compare in order.
            if (toH < fromH) {
                toH += 24;
            }
            if (curH < fromH) {
                curH += 24;
            }

            // Shifting the hour by 8 bits and adding the minute keeps minutes below the hour. For
            // example, 22:00 to 07:30 checked at 02:15 gives from 5632, to (31<<8)+30 = 7966 and
            // now (26<<8)+15 = 6671, which is inside the window.
            final int curTime = (curH << 8) + curM;
            final int fromTime = (fromH << 8) + fromM;
            final int ToTime = (toH << 8) + toM;

            return curTime >= fromTime && curTime <= ToTime;
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
        return false;
    }

    public static int[] loadQuietHours(Context c) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
            if (sp.contains("npT")) {
                int packedTime = sp.getInt("npT", 0);
                if (packedTime != 0) {
                    // Unpacks one byte per field, from the top byte down: from-hour, from-minute,
                    // to-hour, to-minute.
                    return new int[]{packedTime >> 24, packedTime >> 16 & 0xff, packedTime >> 8 & 0xff, packedTime & 0xff};
                }
            }
        } catch (Exception ex) {
        }

        // default = null
        return null;
    }

    public static int saveQuietHours(Context c, int fH, int fM, int tH, int tM) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // For example, 22:00 to 07:30 packs to 369100574. All four fields zero pack to 0, which
        // removes the setting, and loadQuietHours likewise treats 0 as unset.
        final int packed = (fH << 24) + (fM << 16) + (tH << 8) + tM;
        if (packed == 0) {// remove
            sp.edit().remove("npT").apply();
        } else {
            sp.edit().putInt("npT", packed).apply();
        }
        return packed;
    }

    public static String getRegion(Context c) {
        // With no country id, "region_Global" is returned without being cached, so a later call
        // can still look the region up.
        if (region == null) {
            String r = "region_Global";
            final String country = ChatDataHelper.currentId;
            if (country == null || country.length() == 0) {
                return r;
            }
            try {
                if (country.length() != 0) {
                    final AssetManager am = c.getAssets();
                    final StringBuilder sb = new StringBuilder();
                    // The asset is a JSON array of objects; the first whose "alpha-2" equals the
                    // country id supplies "sub-region". No match, or a read failure, caches
                    // "region_Global".
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open("country-region.json")))) {
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                    }
                    JSONArray jsonArr = new JSONArray(sb.toString());
                    for (int i = 0, count = jsonArr.length(); i < count; i++) {
                        JSONObject jo = jsonArr.getJSONObject(i);
                        if (jo.getString("alpha-2").equals(country)) {
                            r = jo.getString("sub-region");
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            region = r;
        }
        return region;
    }

    public static int getMessageLimit(Context c) {
        int pixels = 5;
        // Returns the theme's icon scale when it is non-zero, else 5 dp converted to pixels.
        int limit = ThemeManager.getIconScale();
        if (limit != 0) {
            return limit;
        } else {
            return AppUtils.dpToPx(c, pixels);
        }
    }

    public static boolean isNotifyEnabled(Context c, String id) {
        final HashMap<String, Boolean> map = notifyMap;
        // The first lookup for an id reads "N" + id, defaulting to enabled, and caches the result.
        if (map.containsKey(id)) {
            return map.get(id).booleanValue();
        }
        final boolean enabled = c.getSharedPreferences("rxs", 0).getBoolean("N" + id, true);
        map.put(id, enabled);
        return enabled;
    }
}
