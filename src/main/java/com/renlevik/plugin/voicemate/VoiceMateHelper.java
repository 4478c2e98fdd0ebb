/*
 * Keeps the voice companion's process-wide state and performs its blocking server calls.
 * fetchVoiceMate reads the per-number config from the "rxs" preferences, or rewrites defaults, and
 * requests the voice catalogue. It then stores the rate limits and voice items in static fields,
 * picks a voice and posts the (config, voice) pair to stateLiveData. requestChatReply,
 * requestSpeechKey and getIntro read that posted pair, so a fetch must have succeeded first. The
 * remaining methods keep per-user settings in the same preferences file, keyed by the current user
 * id or the number from UserPrefs.
 */
package com.renlevik.plugin.voicemate;

import app.chat.UserPrefs;
import app.util.AppUtils;
import app.vip.VipDialogFragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import app.chat.CdnConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import live.aha.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceMateHelper {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Cached result of chooseVoice; replaced by a forced choice or by saveSelectedVoice.
     */
    private static VoiceItem selectedVoice;
    /**
     * Holds the config and chosen voice; postValue delivers on the main thread later, so a
     * getValue right after a post can still return the previous pair.
     */
    public static final MutableLiveData<Pair<VoiceConfig, VoiceItem>> stateLiveData = new MutableLiveData<>();
    /**
     * These defaults match the optInt fallbacks in fetchVoiceMate, which overwrites all three from
     * l0, l1 and l2 on every accepted response.
     */
    public static int fastLimit = 10;
    public static int mediumLimit = 15;
    public static int slowLimit = 5;
    /**
     * Consulted by requestChatReply: in mode 9 the n parameter is sent only when this is true; in
     * every other mode it is always sent.
     */
    public static boolean includeName;

    /**
     * Catalogue keyed by voiceId; null until a fetch reaches the parse step, then replaced
     * wholesale by each later one.
     */
    private static SparseArray<VoiceItem> voiceItems;

    /**
     * Blocking network call, so run it off the main thread; results come back only through
     * errorLiveData ("" on success, a localized message otherwise) and stateLiveData.
     */
    public static void fetchVoiceMate(Context context, MutableLiveData<String> errorLiveData) {
        final String HI_NO = UserPrefs.getHiNo(context);
        VoiceConfig config = new VoiceConfig(context);
        // With no number there is no stored config to read, so the request uses the fresh defaults
        // and nothing is saved.
        if (!TextUtils.isEmpty(HI_NO)) {
            boolean ok = false;
            final String s = context.getSharedPreferences("rxs", 0).getString("vmCfg" + HI_NO, "");
            if (!TextUtils.isEmpty(s)) {
                try {
                    final JSONObject o = new JSONObject(s);
                    // Each key is optional: a missing lan keeps the device language, and a missing
                    // or empty d or k array keeps the default strings.
                    config.language = o.optString("lan", config.language);
                    JSONArray a = o.optJSONArray("d");
                    if (a != null && a.length() > 0) {
                        final int len = a.length();
                        config.praises = new String[len];
                        for (int i = 0; i < len; i++) {
                            config.praises[i] = a.getString(i);
                        }
                    }
                    a = o.optJSONArray("k");
                    if (a != null && a.length() > 0) {
                        final int len = a.length();
                        config.intros = new String[len];
                        for (int i = 0; i < len; i++) {
                            config.intros[i] = a.getString(i);
                        }
                    }
                    ok = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // A parse error can strike after some fields were already overwritten, so the config
            // is rebuilt from resources and written back, letting the next fetch parse cleanly.
            if (!ok) {
                config = new VoiceConfig(context);
                saveConfig(context, config);
            }
        }

        final GptListRequest request = new GptListRequest(config, context);
        // Any non-zero result ends the fetch with the generic error and leaves the previous
        // limits, catalogue and state untouched.
        if (request.getJSONResult(15000) != 0) {
            errorLiveData.postValue(context.getString(R.string.error_try_later));
            return;
        }
        // An absent can counts as 1 (everyone allowed). 0 refuses all users, 2 and 3 admit only
        // VIP users with different messages, and any other value asks for an app update.
        final int can = request.response.optInt("can", 1);
        switch (can) {
            case 0:
                errorLiveData.postValue(context.getString(R.string.error_try_later));
                return;
            case 3:
                if (!ChatDataHelper.isVipUser(context)) {
                    errorLiveData.postValue(context.getString(R.string.svip_only));
                    return;
                }
                break;
            case 2:
                if (!ChatDataHelper.isVipUser(context)) {
                    errorLiveData.postValue(context.getString(R.string.vip_only));
                    return;
                }
                break;
            case 1:
                break;
            default:
                errorLiveData.postValue(context.getString(R.string.please_update_to_latest_version));
                return;

        }
        try {
            fastLimit = request.response.optInt("l0", 10);
            mediumLimit = request.response.optInt("l1", 15);
            slowLimit = request.response.optInt("l2", 5);

            // A missing d throws before voiceItems is replaced; if an item fails later, voiceItems
            // keeps only the items put before it and the catch reports the error.
            final JSONArray dataArray = request.response.getJSONArray("d");
            final int len = dataArray.length();
            voiceItems = new SparseArray<>(len);
            for (int i = 0; i < len; i++) {
                final JSONObject json = dataArray.getJSONObject(i);
                final VoiceItem v = VoiceItem.fromJson(json);
                // Items sharing an id overwrite each other, so the last one in the array wins.
                voiceItems.put(v.voiceId, v);
            }
            // Forcing drops the cached voice so the saved id is matched against the new catalogue
            // rather than a stale item.
            final VoiceItem my = chooseVoice(context, true);
            if (my != null) {
                stateLiveData.postValue(new Pair<>(config, my));
                errorLiveData.postValue("");
            } else {
                errorLiveData.postValue(context.getString(R.string.error_try_later));
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorLiveData.postValue(context.getString(R.string.error_try_later));
        }


    }


    /**
     * Scans in ascending voiceId order (SparseArray key order) and returns the first item whose
     * gender and genderType both match, or null if none match or nothing was fetched.
     */
    public static VoiceItem findVoice(int gender, int type) {
        if (voiceItems == null) return null;
        for (int i = 0; i < voiceItems.size(); i++) {
            final VoiceItem v = voiceItems.valueAt(i);
            if (v.gender == gender
                    && v.genderType == type
            ) {
                return v;
            }
        }
        return null;
    }
    /**
     * Overwrites the stored config with resource defaults; saveConfig skips the write when there
     * is no number.
     */
    public static void resetConfig(Context context) {
        saveConfig(context, new VoiceConfig(context));
    }

    // re-publishes the current state with the currently selected voice
    public static void refreshSelectedVoice(Context context) {
        // Does nothing before the first post; keeps the current config and, since force is false,
        // reposts the cached voice if one exists.
        final MutableLiveData<Pair<VoiceConfig, VoiceItem>> st = stateLiveData;
        final Pair<VoiceConfig, VoiceItem> current = st.getValue();
        if (current != null) {
            final VoiceItem item = chooseVoice(context, false);
            if (item != null) {
                st.postValue(new Pair<>(current.first, item));
            }
        }
    }


    /**
     * Unforced calls return the cached voice as is. Otherwise the saved id wins when it exists in
     * the catalogue. Failing that, the first voice with gender 1 and genderType 1 is chosen and
     * saved. For example, a saved id 7 missing from the catalogue falls to findVoice(1, 1). Null
     * comes back when the catalogue is empty or nothing matches.
     */
    private static VoiceItem chooseVoice(Context context, boolean force) {
        if (force) {
            selectedVoice = null;
        } else if (selectedVoice != null) {
            return selectedVoice;
        }
        // Reached with a null cache, so an empty catalogue yields null and leaves selectedVoice
        // null.
        if (voiceItems == null || voiceItems.size() == 0) return null;
        final int saved = getSavedVoiceId(context);
        if (saved != -1 && voiceItems.get(saved) != null) {
            selectedVoice = voiceItems.get(saved);
        } else {
            selectedVoice = findVoice(1, 1);
            if (selectedVoice != null) {
                saveSelectedVoice(context,selectedVoice.voiceId);
            }
        }

        return selectedVoice;
    }

    /**
     * Absolute URLs pass through unchanged. A path containing "/" is resolved against the CDN
     * root. A bare file name goes under gptspeech/, so "a.mp3" becomes .../gptspeech/a.mp3.
     * The image and file loaders open the result as it is, so it goes through CdnConfig.route.
     */
    public static String resolveUrl(String src) {
        if (TextUtils.isEmpty(src)) return "";
        // The prefix test also accepts https, since it starts with http.
        if (src.startsWith("http")) {
            return CdnConfig.route(src);
        }
        if (src.contains("/")) {
            return CdnConfig.route("https://cdn.service.example/".concat(src));
        }
        return CdnConfig.route("https://cdn.service.example/gptspeech/".concat(src));

    }

    /**
     * Before any state is posted, groupCount 1 gives the fixed male icon and anything else the
     * female one. After a post it returns the chosen voice's icon, which may be a local file path
     * rather than a URL.
     */
    public static String getIconUrl(Context context) {
        final Pair<VoiceConfig, VoiceItem> s = stateLiveData.getValue();
        if (s == null) {
            if (SessionManager.groupCount == 1) {
                return CdnConfig.route(CdnConfig.cloudfrontHostH
                        + "img/icon_voice_mate_male.jpg");
            } else {
                return CdnConfig.route(CdnConfig.cloudfrontHostH
                        + "img/icon_voice_mate_female.jpg");
            }
        } else {
            final VoiceItem v = s.second;
            return v.getIconPath(context);
        }
    }

    /**
     * Posts the conversation as {"d":[{"role","content"},…]} and returns [d, k, n] when the
     * response's r is 0, else null. Blocking. stateLiveData is read outside the try, so calling
     * before a successful fetch throws NullPointerException.
     */
    public static String[] requestChatReply(Context context, ArrayList<Pair<String, String>> list, int mode, String appendText) {
        JSONObject input = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // If a put fails, the loop stops and the messages added so far are still sent.
            for (Pair<String, String> one : list) {
                final JSONObject json = new JSONObject();
                json.put("role", one.first);
                json.put("content", one.second);
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            input.put("d", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String lang = stateLiveData.getValue().first.language;
        final int voiceId = stateLiveData.getValue().second.voiceId;

        StringBuilder sb = new StringBuilder();

        try {
            sb.append("lan").append('=').append(lang)
                    .append("&c=").append(TextUtils.isEmpty(ChatDataHelper.currentId) ? "US" : ChatDataHelper.currentId);
            sb.append("&g=").append((SessionManager.groupCount == 1) ? 0 : 1);
            sb.append("&vn=").append(AppUtils.getVersionCode(context));
            sb.append("&vts=").append(ChatDataHelper.getServerTime());
            sb.append("&ts=").append(System.currentTimeMillis());
            // Packs voiceId above bit 7 and mode above bit 2: voiceId 3 with mode 1 gives 384 + 4
            // = 388. Modes above 31 overlap the voiceId bits.
            sb.append("&gt=").append((voiceId << 7) + (mode << 2));
            final VoiceItem item = chooseVoice(context, false);
            // Sends the user's custom mate name when set, otherwise the catalogue name, and an
            // empty value when no voice is chosen.
            sb.append("&tn=").append(URLEncoder.encode((item == null ? "" : item.getDisplayName(context)), "UTF-8"));
            // String.valueOf sends the text "null" when appendText is null.
            if (mode != 9 || includeName) {
                sb.append("&n=").append(URLEncoder.encode(String.valueOf(appendText), "UTF-8"));
            }
            if (mode == 1 || mode == 2) {
                sb.append("&mg=").append(SessionManager.groupCount);
            }
            sb.append("&type=").append(0);
            sb.append("&f=").append('a');
            // Only the session id travels in clear; every other parameter is carried encrypted
            // inside ed.
            final String urlString = "https://api.service.example/g/gptspeech?s=" + BaseRequest.sSessionId
                    + "&ed=" + EncryptedRequest.encryptParams(sb.toString());
            final HttpURLConnection connection = (HttpURLConnection) new URL(CdnConfig.route(urlString)).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", "v8");
            connection.setReadTimeout(58000);
            connection.setConnectTimeout(58000);
            // The body must be written and closed before reading; getInputStream throws
            // IOException on HTTP error statuses, which the outer catch turns into null.
            final PrintWriter writer = new PrintWriter(connection.getOutputStream());
            writer.write(input.toString());
            writer.flush();
            writer.close();

            BufferedReader tmpIn = null;
            StringBuilder result = new StringBuilder();
            try {
                tmpIn = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                // readLine drops line breaks, so a multi-line body is joined without separators,
                // which JSON parsing tolerates.
                while ((line = tmpIn.readLine()) != null) {
                    result.append(line);
                }
            } finally {
                try {
                    if (tmpIn != null) tmpIn.close();
                } catch (Exception ignore) {

                }
                try {
                    connection.disconnect();
                } catch (Exception ignore) {

                }
            }
            final String s = result.toString();
            try {
                final JSONObject json = new JSONObject(s);
                if (json.optInt("r", -1) == 0) {
                    return new String[]{
                            json.optString("d"),
                            json.optString("k"),
                            json.optString("n", appendText)
                    };
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Blocking GET returning [k, n] when r is 0, otherwise null; returns null early without a
     * context or posted state. Parameters go in clear here: the text is URL-encoded, lan and code
     * are appended as they are.
     */
    public static String[] requestSpeechKey(Context context, String text) {

        if (context == null) return null;
        final MutableLiveData<Pair<VoiceConfig, VoiceItem>> st = stateLiveData;
        if (st.getValue() == null) return null;
        final String code = st.getValue().second.voiceCode;
        final String lan = st.getValue().first.language;

        final String country = TextUtils.isEmpty(ChatDataHelper.currentId) ? "US" : ChatDataHelper.currentId;
        // Same mapping as genderCode: groupCount 1 gives 0, anything else 1.
        final int gender = (SessionManager.groupCount == 1) ? 0 : 1;
        try {
            final String s1 = URLEncoder.encode(text, "UTF-8");
            final String urlString = "https://api.service.example/g/speech?s=" + BaseRequest.sSessionId +
                    "&lan=" + lan + "&c=" + country + "&g=" + gender + "&d=" + s1 + "&n=" + code;
            final URL url = new URL(CdnConfig.route(urlString));
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", "v8");
            connection.setReadTimeout(58000);
            connection.setConnectTimeout(58000);

            BufferedReader tmpIn = null;
            StringBuilder sb = new StringBuilder();
            try {
                tmpIn = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = tmpIn.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                try {
                    if (tmpIn != null) tmpIn.close();
                } catch (Exception ignore) {

                }
                try {
                    connection.disconnect();
                } catch (Exception ignore) {

                }
            }
            final String s = sb.toString();
            // For non-VIP users every readable response is counted under voiceId 10, position 0,
            // before r is checked, so replies with a non-zero r also count.
            if (!ChatDataHelper.isVipUser(context)) {
                recordDailyCount(context, 10, 0);
            }

            final JSONObject json = new JSONObject(s);
            if (json.optInt("r", -1) == 0) {
                return new String[]{
                        json.optString("k"),
                        json.optString("n")
                };
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * "dc" plus the server date as yyyyMMdd in Locale.US, so counts restart when the server's day
     * changes.
     */
    private static String getDayKey() {
        return "dc" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(ChatDataHelper.getServerTime());
    }

    /**
     * Stores a fresh one-key object, so an earlier day's entry is dropped. A count of 2 today
     * becomes 3, and a count left from yesterday reads as 0 and becomes 1. Skipped when there is
     * no current user.
     */
    public static void recordDailyCount(Context context, int voiceId, int position) {
        final String currentUserId = FriendManager.getCurrentUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        final JSONObject o = new JSONObject();
        try {
            o.put(getDayKey(), getDailyCount(context, voiceId, position) + 1);
            context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit()
                    .putString(currentUserId + "vmDC" + voiceId + "p" + position, o.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns 0 with no user, no entry, an unparsable entry, or an entry whose only key is another
     * day.
     */
    public static int getDailyCount(Context context, int voiceId, int position) {
        final String currentUserId = FriendManager.getCurrentUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            return 0;
        }
        final String s = currentUserId + "vmDC" + voiceId + "p" + position;
        final String txt = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString(s, "");
        if (TextUtils.isEmpty(txt)) {
            return 0;
        }
        try {
            final JSONObject o = new JSONObject(txt);
            return o.optInt(getDayKey(), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Needs voiceItems loaded. Choosing the catalogue's own name returns early, so any earlier
     * custom name stays stored. The key voiceId + "mateN" + number matches getMateName.
     */
    public static void saveMateName(int voiceId, FragmentActivity context, String name) {
        if (voiceItems.get(voiceId) != null && TextUtils.equals(name, voiceItems.get(voiceId).name)) return;
        final String HI_NO = UserPrefs.getHiNo(context);
        if (TextUtils.isEmpty(HI_NO)) return;

        context.getSharedPreferences("rxs", 0).edit()
                .putString(voiceId + "mateN" + HI_NO, name).apply();
    }

    /**
     * Global rather than per user; true until set.
     */
    public static boolean isSoundEnabled(Context c) {
        return c.getSharedPreferences("rxs", 0).getBoolean("vmSnd", true);
    }

    public static void setSoundEnabled(Context c, boolean b) {
        c.getSharedPreferences("rxs", 0).edit()
                .putBoolean("vmSnd", b).apply();
    }

    /**
     * Empty means no custom name; getDisplayName and getIntro then keep the catalogue name.
     */
    public static String getMateName(Context context, int voiceId) {
        String HI_NO = UserPrefs.getHiNo(context);
        if (TextUtils.isEmpty(HI_NO)) {
            return "";
        }
        return context.getSharedPreferences(
                "rxs", Context.MODE_PRIVATE).getString(voiceId + "mateN" + HI_NO, "");
    }

    /**
     * Per voice and per user; 1.0 when unset or when there is no current user.
     */
    public static float getSpeed(Context context, int voiceId) {
        final String currentUserId = FriendManager.getCurrentUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            return 1.0f;
        }
        return context.getSharedPreferences(
                "rxs", Context.MODE_PRIVATE).getFloat(voiceId + "vmSpeed" + currentUserId, 1.0f);
    }

    /**
     * Silently skipped without a current user, so the speed then stays at the 1.0 default.
     */
    public static void setSpeed(Context context, int voiceId, float f) {
        final String currentUserId = FriendManager.getCurrentUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }
        context.getSharedPreferences(
                "rxs", Context.MODE_PRIVATE).edit().putFloat(voiceId + "vmSpeed" + currentUserId, f).apply();
    }

    /**
     * Updates the cache as well as the stored id, so the next unforced chooseVoice returns this
     * voice. Ids absent from the catalogue, or calls before a fetch, change nothing.
     */
    public static void saveSelectedVoice(Context context, int id) {
        final String currentUserId = FriendManager.getCurrentUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }
        if (voiceItems == null) {
            return;
        }
        if (voiceItems.get(id) == null) {
            return;
        }

        selectedVoice = voiceItems.get(id);

        context.getSharedPreferences("rxs", Context.MODE_PRIVATE)
                .edit().putInt("vmDid" + currentUserId, id).apply();
    }

    /**
     * -1 means no user or nothing saved; chooseVoice then falls back to findVoice(1, 1).
     */
    public static int getSavedVoiceId(Context context) {
        final String currentUserId = FriendManager.getCurrentUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            return -1;
        }
        return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("vmDid" + currentUserId, -1);
    }

    /**
     * Voice numbers 1 to 8 pick entries 0 to 7 of the share-name array, which must therefore hold
     * eight entries. Any other number uses "voice_mate". Voice 3 gives entry 2 + "_" + server time
     * + ".mp3".
     */
    public static String buildShareFileName(FragmentActivity context, int voiceNumber) {
        int i = -1;
        switch (voiceNumber) {
            case 1:
                i = 0;
                break;
            case 2:
                i = 1;
                break;
            case 3:
                i = 2;
                break;
            case 4:
                i = 3;
                break;
            case 5:
                i = 4;
                break;
            case 6:
                i = 5;
                break;
            case 7:
                i = 6;
                break;
            case 8:
                i = 7;
                break;
        }
        final String name = (i < 0)
                ? "voice_mate" :
                context.getResources().getStringArray(live.aha.n.voicemate.R.array.file_voice_mate_share)[i];

        return name + "_" + ChatDataHelper.getServerTime() + ".mp3";
    }

    public static void showVipDialog(FragmentActivity activity) {
        androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
        VipDialogFragment dialog = new VipDialogFragment();
        dialog.show(fragmentManager, "VipDlg");
    }

    /**
     * Resource defaults: eight prompt strings in fixed order and three intros. getIntro uses index
     * 2 for gender 0, and index 0 or 1 for other genders by genderType. language starts as the
     * device language code.
     */
    public static final class VoiceConfig {
        public String[] praises;
        public String[] intros;
        public String language = AppUtils.getLanguageCode();

        public VoiceConfig(Context c) {
            final int[] res = {
                    live.aha.n.voicemate.R.string.msg_voice_mate_praise_me,
                    live.aha.n.voicemate.R.string.msg_voice_mate_love_letter,
                    live.aha.n.voicemate.R.string.msg_voice_mate_cold_facts,
                    live.aha.n.voicemate.R.string.msg_voice_mate_jokes,
                    live.aha.n.voicemate.R.string.msg_voice_mate_recommendation,
                    live.aha.n.voicemate.R.string.msg_voice_mate_friend_challenge,
                    live.aha.n.voicemate.R.string.msg_voice_mate_tell_story,
                    live.aha.n.voicemate.R.string.msg_voice_mate_truth_or_dare,
            };

            praises = new String[res.length];
            for (int i = 0; i < res.length; i++) {
                praises[i] = c.getString(res[i]);
            }
            intros = new String[3];
            intros[0] = c.getString(live.aha.n.voicemate.R.string.voice_mate_intro_female);
            intros[1] = c.getString(live.aha.n.voicemate.R.string.voice_mate_intro_female_2);
            intros[2] = c.getString(live.aha.n.voicemate.R.string.voice_mate_intro_male);

        }
    }

    /**
     * Writes lan, d and k in the layout fetchVoiceMate parses, under "vmCfg" + number; skipped
     * without a number.
     */
    private static void saveConfig(Context context, VoiceConfig config) {
        String hiNo = UserPrefs.getHiNo(context);
        if (TextUtils.isEmpty(hiNo)) {
            return;
        }

        try {
            final JSONObject o = new JSONObject();
            o.put("lan", config.language);

            final JSONArray a = new JSONArray();
            for (String s : config.praises) a.put(s);

            o.put("d", a);

            final JSONArray k = new JSONArray();
            for (String s : config.intros) k.put(s);

            o.put("k", k);
            context.getSharedPreferences(
                    "rxs", Context.MODE_PRIVATE).edit()
                    .putString("vmCfg" + hiNo, o.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Catalogue entry built by fromJson from one element of the list response's d array.
     */
    static final class VoiceItem {

        String sampleUrl;
        String name;
        String voiceCode;
        String avatarUrl;
        int gender;
        int genderType;
        int voiceId;

        /**
         * Every key (img, n, gt, g, k, y, id) is required; a missing one throws JSONException and
         * aborts the whole catalogue parse in fetchVoiceMate. Media paths pass through resolveUrl.
         */
        public static VoiceItem fromJson(JSONObject json) throws JSONException {
            final String avatarUrl = resolveUrl(json.getString("img"));
            final String name = json.getString("n");

            VoiceItem item = new VoiceItem();
            item.avatarUrl = avatarUrl;
            item.genderType = json.getInt("gt");
            item.gender = json.getInt("g");
            item.name = name;
            item.sampleUrl = resolveUrl(json.getString("k"));
            item.voiceCode = json.getString("y");
            item.voiceId = json.getInt("id");
            return item;
        }

        public String getDisplayName(Context context) {
            String mateName = getMateName(context, voiceId);
            return TextUtils.isEmpty(mateName) ? name : mateName;
        }

        /**
         * A saved icon path for this voice and number is used only if it still exists as a regular
         * file; otherwise the catalogue avatar URL is returned.
         */
        public String getIconPath(Context context) {
            final int voiceId = this.voiceId;

            final String hiNo = UserPrefs.getHiNo(context);
            String finalIcon = "";
            if (!TextUtils.isEmpty(hiNo)) {
                final String key = voiceId + "vmIcon" + hiNo;

                final String savedIcon = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString(key, "");
                if (!TextUtils.isEmpty(savedIcon)) {

                    File file = new File(savedIcon);
                    if (file.exists() && file.isFile()) {
                        finalIcon = savedIcon;
                    }
                }
            }

            if (TextUtils.isEmpty(finalIcon)) {
                finalIcon = avatarUrl;
            }
            return finalIcon;
        }

        public String getIntro(Context context) {
            String introContent;
            if (gender == 0) {
                introContent = VoiceMateHelper.stateLiveData.getValue().first.intros[2];
            } else if (genderType == 0) {
                introContent = VoiceMateHelper.stateLiveData.getValue().first.intros[0];
            } else {
                introContent = VoiceMateHelper.stateLiveData.getValue().first.intros[1];
            }
            String mateName = VoiceMateHelper.getMateName(context, voiceId);
            if (!TextUtils.isEmpty(mateName)) {
                introContent = introContent.replace(name, mateName);
            }
            return introContent;
        }
    }

    /**
     * Same mapping used for the g parameter in both requests: groupCount 1 gives 0, anything else
     * 1.
     */
    static int genderCode() {
        return (SessionManager.groupCount == 1) ? 0 : 1;
    }
}
