/*
 * Adds to UserPrefs two caches that last for the process and are keyed on the signed-in user. One
 * is a rounded avatar drawable, built from the in-memory bitmap cache or the saved image under
 * CdnConfig.rootDir. The other is the user's ignore set, read from the "rxs" preferences. When no
 * avatar image exists yet, getBlurAvatar asks SessionManager once per process to download or
 * refresh it, and returns null until a later call finds it; clearCachedAvatar makes the next call
 * rebuild the drawable.
 */
package app.chat;

import text.InterpolationUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.effect.AvatarCache;

import common.customview.RoundDrawable;

import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import androidx.core.util.Pair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Set;

import live.aha.ui.TrackingInstant;

public final class ChatPrefs extends UserPrefs {

    public final static int DEFAULT_MODE = 0;
    private static RoundDrawable avatarDrawable;

    /**
     * Holds the hiNo the set was read for, so a change of user misses the cache.
     */
    private static Pair<String,Set<String>> ignoreCache;

    public static void clearCachedAvatar() {
        avatarDrawable = null;
    }

    public static Set getIgnoreList(FragmentActivity activity) {
        final String hiNo = getHiNo(activity);

        // With no signed-in user, a fresh empty set is returned and nothing is cached.
        if(TextUtils.isEmpty(hiNo)) return new HashSet();
        if ( ignoreCache!=null ) {
            if ( TextUtils.equals(ignoreCache.first, hiNo)) return ignoreCache.second;
        }

        final String userKey = InterpolationUtils.buildKey("ignoreL", hiNo);
        final Set set = activity.getSharedPreferences("rxs", 0).getStringSet(userKey, new HashSet());
        // Every later call for the same user returns this one Set instance, so changes a caller
        // makes to it are seen by all other callers.
        ignoreCache = new Pair<>(hiNo, set);

        return set;

    }

    /**
     * Set once the download or refresh branch has run, even if no request was made, so later
     * misses in this process never request again.
     */
    private static boolean blurRequested = false;

    public static RoundDrawable getBlurAvatar(Activity activity) {
        if (avatarDrawable != null) {
            return avatarDrawable;
        }
        try {
            FriendManager.getInstance();
            String hiName = "";
            try {
                hiName = SessionManager.imageList;
            } catch (final Exception ignored) {
            }

            // The cached bitmap keyed by SessionManager.userId is tried before the file. A file
            // that exists but does not decode returns null without a request.
            if (hiName != null && hiName.length() > 0) {
                Bitmap tempBitmap = AvatarCache.getCachedBitmap(SessionManager.userId);
                if (tempBitmap != null) {
                    avatarDrawable = new RoundDrawable(activity, tempBitmap);
                    return avatarDrawable;
                }
                // 读取文件 并放到内存缓存里面
                final File saveFile = new File(CdnConfig.rootDir, hiName);
                if (saveFile.exists()) {
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(saveFile));
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(bis);
                        if (bitmap != null) {
                            avatarDrawable = new RoundDrawable(activity, bitmap);
                            return avatarDrawable;
                        }
                    } finally {
                        bis.close();
                    }

                } else {
                    //avatar没有
                    if (!blurRequested && TrackingInstant.isLoggedIn()) {

                        FriendManager.getInstance();
                        String loginId = getHiNo(activity);

                        if (loginId != null && !SessionManager.queriedIds.contains(loginId) && !hiName.equals("")) {
                            try {
                                // Rechecks the file: if it has appeared since the check above, the
                                // avatar is refreshed instead of downloaded.
                                if (new File(CdnConfig.rootDir, hiName).exists()) {
                                    SessionManager.refreshAvatar(activity, loginId);
                                } else {
                                    SessionManager.downloadAvatar(activity, loginId, hiName);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        blurRequested = true;
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return null;//no blur file
    }

    public static void setBlurLevel(FragmentActivity activity, int blurMode) {
        // Stored per user under "v2blur" plus hiNo in the default preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("v2blur" + getHiNo(activity), blurMode).apply();
    }

}
