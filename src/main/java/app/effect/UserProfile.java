/*
 * Describes a chat user and moves the profile between JSON, parcels and the UI. fromJson builds a
 * profile from a server object. A profile's name goes through a name store, a HashMap in front of
 * default SharedPreferences filled by putPreference. When no stored name exists, a masked or
 * status name is used instead. The avatar methods look first in AvatarCache, then decode a file
 * under CdnConfig.rootDir, cache the result and fade it into an ImageView. They fall back to the
 * default avatar drawable when nothing is found. Equality and hashing use userId only, so profiles
 * work as set and map keys.
 */
package app.effect;

import app.chat.CdnConfig;
import app.chat.ChatMessageUtils;
import app.theme.ThemeManager;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import common.customview.MyTransitionDrawable;
import common.customview.RoundDrawable;

import com.velbetro.sayhi.ChatDataHelper;
import com.melrabex.chatroulette.request.BaseRequest;

import call.UpdateCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.json.JSONObject;

public final class UserProfile implements android.os.Parcelable {
    /**
     * Stores names read from or written to default SharedPreferences, keyed by user id, including
     * empty results so a miss is not read again.
     */
    private final static HashMap<String, String> preferenceCache;
    public static final int NO_FLAGS = 0;
    private String city;
    private String language;
    public final String userId;
    private String displayName;
    public final int gender;
    public String imageFile;
    private long lastSeen;

    /**
     * Bit 0x4 marks a banned account; see isBanned and getFallbackName.
     */
    private long flags;
    private long vipLevel;
    public long popularity;
    public long noticeTime;

    static {
        preferenceCache = new HashMap<>();
    }

    /**
     * City defaults to the empty string.
     */
    public UserProfile(String id, String name, int gender) {
        this(gender, id, name, "");
    }

    /**
     * Returns true only when the name actually changed.
     */
    public final boolean setDisplayName(String s) {
        if (displayName.equals(s)) {
            return false;
        }

        displayName = s;
        return true;
    }

    public final void setFlags(long n) {
        flags = n;
    }


    public UserProfile(int gender, String id, String name, String city) {
        lastSeen = 0L;
        imageFile = "";
        language = "";
        vipLevel = 0L;
        userId = id;
        displayName = name;
        this.gender = gender;
        this.city = city;
    }

    public final boolean isSpecialAccount() {
        // True only for a lastSeen equal to this exact constant on an id that AppUtils does not
        // treat as reserved.
        return lastSeen == 1688888L && !AppUtils.isReservedUserId(userId);
    }

    /**
     * The keys "h", "n" and "g" are required: a missing one throws JSONException, which
     * sneakyThrow rethrows unwrapped without a throws clause. A failure among the optional keys is
     * only printed, and the profile is returned with whatever fields were set before it.
     */
    public static UserProfile fromJson(JSONObject jsonObject) {
        try {
            final UserProfile profile = new UserProfile(jsonObject.getString("h"), jsonObject.getString("n"), jsonObject.getInt("g"));
            try {
                profile.imageFile = jsonObject.optString("img", "");
                // A present "ls" is shifted by BaseRequest.sTSOffset; an absent one counts as seen
                // now, so getMaskedName will not treat the profile as removed.
                if (jsonObject.has("ls")) {
                    profile.setLastSeen(jsonObject.getLong("ls") + BaseRequest.sTSOffset);
                } else {
                    profile.setLastSeen(System.currentTimeMillis());
                }
                profile.setFlags(jsonObject.optLong("ut"));
                jsonObject.optInt("v");
                profile.popularity = jsonObject.optInt("p");
                jsonObject.optLong("j");
                profile.noticeTime = jsonObject.optLong("nn");
                profile.setCity(jsonObject.optString("c", ""));
                profile.setLanguage(jsonObject.optString("lan", ""));
                jsonObject.optString("hob", "");
                profile.vipLevel = jsonObject.optLong("vip", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return profile;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The first call for an id reads preferences and stores the result, even "", so later calls
     * never reach preferences. Only putPreference changes the stored value.
     */
    public final String getCachedName(Context context) {
        String s;
        if (preferenceCache.containsKey(userId)) {
            s = preferenceCache.get(userId);
        } else {
            final SharedPreferences default_shared_pref = PreferenceManager.getDefaultSharedPreferences(context);
            s = default_shared_pref.getString(userId, "");
            preferenceCache.put(userId, s);
        }
        return s;
    }

    /**
     * Prefers a name saved through putPreference. A null or empty saved name, or any exception,
     * falls through to getFallbackName.
     */
    public final String resolveName(Context context) {
        try {

            final String cachedName = getCachedName(context);
            if (cachedName != null && cachedName.length() > 0) {
                return cachedName;
            }
            return getFallbackName(context);
        } catch (Exception ex) {
            return getFallbackName(context);
        }
    }

    public final String getCity() {
        return city;
    }

    /**
     * Reserved ids and the message centre always show the full name. A lastSeen of zero or less
     * shows "ACCOUNT REMOVED". Ids in AvatarCache.pendingKeys show the full name. Otherwise the
     * last two characters are starred: "Alice" becomes "Ali**", "Bo" becomes "B*", and a single
     * character stays as it is.
     */
    public final String getMaskedName() {
        String s;
        if (!AppUtils.isReservedUserId(userId) && !isMessageCenter()) {
            if (lastSeen > 0L) {
                if (AvatarCache.pendingKeys.contains(userId)) {
                    s = displayName;
                } else {
                    int length = displayName.length();
                    if (length == 0) {
                        s = displayName;
                    } else if (length > 2) {
                        s = displayName.substring(0, length - 2) + "**";
                    } else if (length == 2) {
                        s = displayName.substring(0, 1) + "*";
                    } else {
                        s = displayName;
                    }
                }
            } else {
                s = "ACCOUNT REMOVED";
            }
        } else {
            s = displayName;
        }
        return s;
    }

    /**
     * The message-centre title takes priority, then the banned title; only then is a masked name
     * produced.
     */
    public final String getFallbackName(Context context) {
        if (isMessageCenter()) {
            return context.getString(R.string.message_center);
        }

        if ((0x4 & flags) != 0) {
            return context.getString(R.string.account_banned);
        }

        try {
            // Assumes the application context is a TrackingInstant; any failure here is printed
            // and the masked name is still returned.
            if (!TrackingInstant.isLoggedIn()) {
                ((TrackingInstant) context.getApplicationContext()).onSessionStart();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getMaskedName();
    }

    public final String getLanguage() {
        return language;
    }

    public final long getLastSeen() {
        return lastSeen;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final long getFlags() {
        return flags;
    }

    public final long getVipLevel() {
        return vipLevel;
    }

    public final boolean hasNoLastSeen() {
        return lastSeen == 0L;
    }

    public final boolean isBanned() {
        return (0x4 & flags) != 0;
    }

    public final boolean isMessageCenter() {
        // The message-centre check compares the user id with a fixed string.
        return userId.equals("10003");
    }

    public final boolean isTracked() {
        return ChatDataHelper.isExpiryValid(vipLevel);
    }

    public final void setCity(String city) {
        this.city = city;
    }

    /**
     * A name without an underscore gets the "moca-icon_" prefix, so "abc.png" is stored as
     * "moca-icon_abc.png". The unchanged check runs before prefixing, so passing "abc.png" again
     * returns true even though the stored value stays the same.
     */
    public final boolean setImageFile(String imageFile) {
        if (this.imageFile.equals(imageFile)) {
            return false;
        }
        if (imageFile.indexOf('_') == -1) {
            this.imageFile = "moca-icon_".concat(imageFile);
        } else {
            this.imageFile = imageFile;
        }
        return true;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }


    /**
     * Decodes synchronously on the calling thread. Returns null for an empty name, a missing file,
     * an undecodable file or any exception.
     */
    public final Bitmap loadImageBitmap() {
        Bitmap bitmap = null;
        if (imageFile != null && imageFile.length() != 0) {
            try {
                final File file = new File(CdnConfig.rootDir, imageFile);
                if (!file.exists()) {
                    return null;
                }
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                bufferedInputStream.close();
            } catch (Exception ex) {
            }
        }
        return bitmap;
    }

    public final void loadAvatarAsync(Activity activity, ImageView imageView, File file) {
        ConcurrentHashMap<String, UserProfile> userCache = TrackingInstant.userCache;
        Bitmap cacheBitmap = AvatarCache.getCachedBitmap(userId);
        // On a miss, decoding is handed to ChatDataHelper.executor through BitmapTask; on a hit,
        // the cached bitmap fades in at once on the calling thread.
        if (cacheBitmap == null) {
            ChatDataHelper.executor.execute(new BitmapTask(this, file, activity, imageView));
        } else {
            fadeInAvatar(activity, cacheBitmap, imageView);
        }
    }


    @Override
    public final boolean equals(Object obj) {
        return userId.equals(((UserProfile) obj).userId);
    }

    /**
     * Works through the memory cache, then the default drawable when no image name is set. Next it
     * tries the file named imageFile under CdnConfig.rootDir, then the file named by the MD5 of
     * its cloud URL. If neither file exists, or decoding gives null, the default drawable is
     * shown. Any exception while decoding leaves the view untouched.
     */
    public final void showAvatar(Context context, ImageView imageView) {
        ConcurrentHashMap<String, UserProfile> userCache = TrackingInstant.userCache;
        String key = userId;
        Bitmap cacheBitmap = AvatarCache.getCachedBitmap(key);
        if (cacheBitmap != null) {
            HashMap<Integer, Timer> timers = ChatDataHelper.timers;
            imageView.setImageDrawable(RoundDrawable.obtain(context, cacheBitmap, true, -1));

        } else if (imageFile == null || imageFile.length() <= 0) {
            HashMap<Integer, Timer> timers = ChatDataHelper.timers;
            imageView.setImageDrawable(ThemeManager.getDrawableOrNullCopy(context, R.drawable.avatar_unknown_default));

        } else {
            File file = new File(CdnConfig.rootDir, imageFile);
            if (!file.exists()) {
                // Second lookup: a file named by the MD5 of the cloud icon URL built from
                // imageFile.
                file = new File(CdnConfig.rootDir, AppUtils.md5(ChatMessageUtils.toCloudIconUrl(imageFile)));
            }
            if (!file.exists()) {
                Drawable drawable = ThemeManager.getDrawableOrNullCopy(context, R.drawable.avatar_unknown_default);
                HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                imageView.setImageDrawable(drawable);
                return;
            }
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                BufferedInputStream bufferedInputstream2 = new BufferedInputStream(fileInputStream);
                Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputstream2);
                try {
                    bufferedInputstream2.close();
                } catch (Exception ignored) {/*java.io.IOException*/

                }
                if (bitmap == null) {
                    imageView.setImageDrawable(ThemeManager.getDrawableOrNullCopy(context, R.drawable.avatar_unknown_default));
                    return;
                }
                // Cached under userId, unlike loadAvatar, which keys by file name.
                AvatarCache.cacheBitmap(key, bitmap);
                ColorDrawable colorDrawable = new ColorDrawable(0);
                HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                RoundDrawable roundDrawable = RoundDrawable.obtain(context, bitmap, true, -1);
                Drawable[] drawables = new Drawable[]{colorDrawable, roundDrawable};
                TransitionDrawable transitionDrawable = new MyTransitionDrawable(drawables);
                imageView.setImageDrawable(transitionDrawable);
                // Runs a 100 ms fade from transparent to the rounded avatar.
                transitionDrawable.startTransition(100);
            } catch (Exception ignored) {
            }
        }
    }


    @Override
    public final int hashCode() {
        return userId.hashCode();
    }


    /**
     * str is used both as the cache key and as the file name under CdnConfig.rootDir. i equal to
     * -1 means no placeholder is set. b selects the small placeholder over the large one and is
     * passed on to RoundDrawable.obtain.
     */
    public static void loadAvatar(Activity activity, ImageView imageView, String str, int i, final UpdateCallback updateCallback, boolean b, long j) {
        int defaultLarge = R.drawable.avatar_unknown_default_large;
        Bitmap bitmap;
        if (str != null && str.length() != 0) {
            ConcurrentHashMap<String, UserProfile> userCache = TrackingInstant.userCache;
            bitmap = AvatarCache.getCachedBitmap(str);
            // On a cache miss with an existing file, a failed decode or an exception leaves the
            // view as it was and requests nothing.
            if (bitmap == null) {
                File file = new File(CdnConfig.rootDir, str);
                if (file.exists()) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    try {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                        bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                        try {
                            bufferedInputStream.close();
                        } catch (Exception ex) {/*java.io.IOException*/

                        }
                        if (bitmap != null) {
                            AvatarCache.cacheBitmap(str, bitmap);
                            HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                            imageView.setImageDrawable(RoundDrawable.obtain(activity, bitmap, b, -1));
                        }
                    } catch(Exception ex) {/*java.io.IOException*/

                    } finally {
                        try {
                            byteArrayOutputStream.close();
                        } catch (Exception ex) {/*java.io.IOException*/

                        }
                    }
                } else {
                    if (i != -1) {
                        int i2 = b ? R.drawable.avatar_unknown_default : defaultLarge;
                        Drawable drawable = ThemeManager.getDrawableOrNullCopy(activity, i2);
                        HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                        imageView.setImageDrawable(drawable);
                    }
                    // Only a missing file triggers a fetch through TrackingInstant.requestFetch.
                    // updateCallback is passed along so the caller can learn when the fetch ends.
                    TrackingInstant.requestFetch(activity, updateCallback, str);
                }
            } else {
                HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                imageView.setImageDrawable(RoundDrawable.obtain(activity, bitmap, b, -1));
            }
        } else {
            // With no file name, only the placeholder is set and nothing is fetched.
            if (i != -1) {
                int i3;

                HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                if (b) {
                    ConcurrentHashMap<String, UserProfile> userCache3 = TrackingInstant.userCache;
                    i3 = R.drawable.avatar_unknown_default;
                } else {
                    ConcurrentHashMap<String, UserProfile> userCache4 = TrackingInstant.userCache;
                    i3 = defaultLarge;
                }
                imageView.setImageDrawable(ThemeManager.getDrawableOrNullCopy(activity, i3));
            }

        }
    }

    /** Posted to the UI thread by BitmapTask: fades the decoded avatar into the view. */
    public static final class AvatarTransitionTask implements Runnable {
        private final UserProfile profile;
        private final Activity activity;
        private final ImageView imageView;
        private final Bitmap bitmap;

        public AvatarTransitionTask(UserProfile profile, Activity activity, ImageView imageView, Bitmap bitmap) {
            this.profile = profile;
            this.activity = activity;
            this.imageView = imageView;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            fadeInAvatarFor(profile, activity, imageView, bitmap);
        }
    }

    /**
     * The profile argument is not used; only the activity, bitmap and view reach fadeInAvatar.
     */
    static void fadeInAvatarFor(UserProfile userProfile, Activity activity, ImageView imageView, Bitmap bitmap) {
        fadeInAvatar(activity, bitmap, imageView);
    }

    private static void fadeInAvatar(Activity activity, Bitmap bitmap, ImageView imageView) {
        HashMap<Integer, Timer> timers = ChatDataHelper.timers;
        RoundDrawable roundDrawable = RoundDrawable.obtain(activity, bitmap, true, -1);
        // A fully transparent first layer makes the avatar fade in from nothing rather than from
        // the previous image.
        Drawable[] drawables = new Drawable[]{new ColorDrawable(0), roundDrawable};
        TransitionDrawable transitionDrawable = new MyTransitionDrawable(drawables);
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(100);
    }

    /**
     * An empty or null value removes the key from preferences, while the HashMap keeps that value.
     * getCachedName then returns it, and resolveName treats it as no saved name.
     */
    public static void putPreference(Context context, String str, String str2) {
        preferenceCache.put(str, str2);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        if (str2 == null || str2.length() <= 0) {
            edit.remove(str).apply();
        } else {
            edit.putString(str, str2).apply();
        }
    }

    /**
     * A profile travels in intents (the "bdy.up" update broadcast) with every field it holds.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(android.os.Parcel out, int flags) {
        out.writeInt(gender);
        out.writeString(userId);
        out.writeString(displayName);
        out.writeString(city);
        out.writeString(language);
        out.writeString(imageFile);
        out.writeLong(lastSeen);
        out.writeLong(this.flags);
        out.writeLong(vipLevel);
        out.writeLong(popularity);
        out.writeLong(noticeTime);
    }

    public static final android.os.Parcelable.Creator<UserProfile> CREATOR = new android.os.Parcelable.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(android.os.Parcel in) {
            // Java evaluates the arguments left to right, which reads gender, userId, displayName
            // and city in written order.
            final UserProfile p = new UserProfile(in.readInt(), in.readString(), in.readString(), in.readString());
            p.language = in.readString();
            p.imageFile = in.readString();
            p.lastSeen = in.readLong();
            p.flags = in.readLong();
            p.vipLevel = in.readLong();
            p.popularity = in.readLong();
            p.noticeTime = in.readLong();
            return p;
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type, so the cast is unchecked and the
        // original Throwable, checked or not, is thrown as it is. The caller's throw keyword only
        // satisfies the compiler, because this method never returns.
        throw (T) thrown;
    }
}
