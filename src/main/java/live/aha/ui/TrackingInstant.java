/*
 * Application subclass that prepares cache directories and CDN URLs at process start and holds
 * process-wide static state. That state is a login-progress flag, an active flag, an in-memory
 * user cache and a set of pending request keys. The static request methods reject empty keys,
 * offline devices and keys already in pendingKeys before handing work to ChatDataHelper.executor.
 * switchAccount points the provider table names at one account and creates the tables when
 * missing; onCreate calls it for the stored number. The instance hooks do nothing or return null
 * here, and subclasses can override them.
 */
package live.aha.ui;

import app.util.ActionUpdateListener;
import app.util.AppUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDexApplication;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatDataHelper;

import app.chat.CdnConfig;
import app.chat.UserPrefs;

import app.adapter.CountryCodeAdapter;

import data.DbSchema;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import app.listeners.TextUpdateListener;

import live.aha.nprovider.BlockProvider;
import live.aha.nprovider.BuddyProvider;
import live.aha.nprovider.ChatProvider;
import live.aha.nprovider.MatchHistoryProvider;
import live.aha.nprovider.PhonebookProvider;
import live.aha.nprovider.RecentProvider;

import app.effect.UserProfile;

@SuppressWarnings("unused")
public class TrackingInstant extends MultiDexApplication {

    /**
     * Backs isSuspended; suspend sets it and resume clears it. It starts false.
     */
    private static boolean isLoginProgress = false;

    public static boolean isSuspended() {
        return isLoginProgress;
    }

    public static void suspend() {
        isLoginProgress = true;
    }

    public static void resume() {
        isLoginProgress = false;
    }

    /**
     * Starts false, so isActive reports false until activate is called.
     */
    private static boolean isAlive;
    public static boolean isActive() {
        return isAlive;
    }
    public static void deactivate() {
        isAlive = false;
    }
    public static void activate() {
        isAlive = true;
    }

    /**
     * A session counts as logged in whenever BaseRequest.sSessionId is non-null, even if it is
     * empty.
     */
    public static boolean isLoggedIn() {
        return BaseRequest.sSessionId != null;
    }


    /**
     * Profiles keyed by user id. ConcurrentHashMap rejects null keys, so looking up a null id
     * throws NullPointerException.
     */
    public static final ConcurrentHashMap<String, UserProfile> userCache = new ConcurrentHashMap<String, UserProfile>();
    /**
     * URLs and ids already requested, checked before a new request is submitted. Unlike userCache,
     * it is a plain HashSet.
     */
    public static final HashSet<String> pendingKeys = new HashSet<>();

    public void onTimeUpdated(int total, long matchedTime) {
    }

    /**
     * Sets a country flag as the start compound drawable of tv and keeps its end drawable. A null,
     * empty or "UN" code clears the start, top and bottom slots.
     */
    public static void loadCompoundIcon(Activity act, TextView tv,
                                        String cc, boolean startLoad, boolean async) {
        try {
            // The relative array is ordered start, top, end, bottom, so d[2] is the end drawable
            // carried over by every branch.
            Drawable[] d = tv.getCompoundDrawablesRelative();
            if ( cc == null ) {
                tv.setCompoundDrawablesRelative(null, null,
                        d ==  null ? null : d[2], null);
            } else if ( cc.length() == 0 ) {
                tv.setCompoundDrawablesRelative(null, null,
                        d ==  null ? null : d[2], null);

            } else if ( cc.equals("UN")) {
                tv.setCompoundDrawablesRelative(null, null,
                        d ==  null ? null : d[2], null);
            } else {
                // The cached file name is the md5 of the flag URL under CdnConfig.rootDir.
                // VideoViewActivity uses the same naming for videos.
                String url = CountryCodeAdapter.FLAG_PATH_PREFIX + cc.toLowerCase(Locale.ENGLISH);
                String name = AppUtils.md5(url);
                File imgFile = new  File(CdnConfig.rootDir, name);
                if ( imgFile.exists() ) {
                    Resources r = act.getResources();
                    // rootDir ends with "/" (see onCreate), so this string path equals imgFile's
                    // path.
                    BitmapDrawable icon = new BitmapDrawable(r, CdnConfig.rootDir+name);
                    int realWidth = icon.getBitmap().getWidth();
                    int realHeight = icon.getBitmap().getHeight();
                    int NEW_WIDTH = 20;
                    // The width is fixed at 20dp and the height keeps the bitmap's aspect ratio
                    // using integer math. A 64x48 bitmap gives 20*48/64 = 15dp. Both values are
                    // converted to pixels for the bounds.
                    int NEW_HEIGHT = NEW_WIDTH * realHeight/realWidth;

                    icon.setBounds(0, 0, AppUtils.dpToPx(act, NEW_WIDTH),
                            AppUtils.dpToPx(act, NEW_HEIGHT ));

                    tv.setCompoundDrawablesRelative(icon, null,
                            d ==  null ? null : d[2], null);

                } else {
                    // With no cached file, the flag is only requested when startLoad is set.
                    // requestAsync drops the request when the device is offline or the URL is
                    // already pending; TextUpdateListener receives the result.
                    if ( startLoad ) {
                        TrackingInstant.requestAsync(act,
                                new TextUpdateListener(act, tv, cc, async), url);
                    }

                }
                // Country codes are loaded whenever async is set, whether or not the flag file
                // already existed.
                if ( async ) {
                    CountryCodeAdapter.loadCodes(act, CountryCodeAdapter.fileList,
                            CountryCodeAdapter.countryNames,
                            CountryCodeAdapter.languageNames,
                            new ActionUpdateListener(act, tv, cc));
                }
            }
        } catch (Exception e) {
            e.getMessage();
            // Any failure, such as a bitmap that cannot be decoded, is printed and swallowed, so
            // callers never see an exception.
            e.printStackTrace();
        }
    }

    /**
     * Makes sure path is a directory: it creates the directory when missing and replaces a plain
     * file of that name. mkdir creates only the last segment, so the parent must already exist.
     * Errors are ignored.
     */
    public static void createDirectory(String path) {
        try {
            File theDir = new File(path);
            if ( !theDir.exists() ) {
                theDir.mkdir();
            } else if ( !theDir.isDirectory() ) {
                if ( theDir.exists() ) {
                    theDir.delete();
                }
                theDir.mkdir();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Returns true only when a fetch was submitted. It returns false for a null or empty id, an id
     * already in pendingKeys, or no network. This method checks pendingKeys but does not add the
     * id itself.
     */
    public static boolean requestFetch(Context context, UpdateCallback displayer, String realUserId) {
        if (realUserId == null || realUserId.length() == 0) { // meaningless request
            return false;
        }

        if (pendingKeys.contains(realUserId)) {// was requested already
            return false;
        }

        if (!AppUtils.isNetworkConnected(context)) {
            return false;
        }

        // The id and displayer go to TaskRunnable2 with selector 2 on the shared executor.
        ChatDataHelper.executor.execute(new TaskRunnable2(2, realUserId, displayer));
        return true;
    }
    /**
     * The checks run in order: empty URL, connectivity, then duplicate. An offline call is not
     * marked pending, so it can be retried later. The key is added before the task is queued, so a
     * repeat call made while the task is running returns at once.
     */
    public static void requestAsync(Context context, UpdateCallback displayer, String url) {
        if (url == null || url.length() == 0) {
            return;
        }

        if (!AppUtils.isNetworkConnected(context)) {
            return;
        }

        if (pendingKeys.contains(url)) {
            return;
        }
        pendingKeys.add(url);

        // The URL and displayer go to SmallTaskRunnable with selector 12.
        ChatDataHelper.executor.execute(new androidx.core.content.res.SmallTaskRunnable(12, url, displayer));

    }
    /**
     * Uses the same guards as requestAsync, but the duplicate check is keyed by targetUrl only.
     * Two different cacheName values for one URL therefore produce a single request.
     */
    public static void requestWithName(Context activity, final String targetUrl, final String cacheName, final UpdateCallback displayer) {
        if (targetUrl == null || targetUrl.length() == 0) {
            return;
        }

        if ( !AppUtils.isNetworkConnected(activity)) {
            return;
        }

        if ( pendingKeys.contains(targetUrl) ) {
            return;
        }

        pendingKeys.add(targetUrl);
        // cacheName, URL, displayer and selector 6 are passed to NetworkTaskRunnable.
        ChatDataHelper.executor.execute(new androidx.work.impl.NetworkTaskRunnable(cacheName, targetUrl, displayer, 6));
    }

    public void onUserCached(Activity activity, UserProfile user) {
    }

    /**
     * Checks memory first. On a miss it returns null unless the fetch flag is set; with the flag
     * set it loads from the content resolver and caches the result.
     */
    public static UserProfile findCachedUser(ContentResolver resolver, String key, boolean fetchingIfMisssing) {
        UserProfile user = userCache.get(key);
        if (user != null) return user;
        if (!fetchingIfMisssing) {
            return null;
        }

        user = ChatDataHelper.loadUser(resolver, key);
        if (user != null) {
            // The profile is stored under its own userId rather than key, so later memory hits
            // need the two to match.
            userCache.put(user.userId, user);
            return user;
        }
        return null;
    }
    /**
     * Always falls back to the database on a miss. It returns null only when neither the cache nor
     * the database has the user.
     */
    public static UserProfile getUser(Context ctx, String userId) {
        if (userCache.containsKey(userId)) {
            return userCache.get(userId);
        }

        UserProfile profile = findCachedUser(ctx.getContentResolver(), userId, true);
        if (profile != null) {
            return profile;
        }

        return null;
    }

    /**
     * Appends the account string to every provider table name; for example, "123" gives
     * "block123", "users123", "notes123", "match123", "phonebook123" and "recents123". Comparing
     * only the block name makes a repeated call for the same account return early.
     */
    public static void switchAccount(Context context, String hidden) {
        if (BlockProvider.blockTable.equals("block".concat(hidden))) {
            return;
        }

        // These are static fields on the provider classes, so the new names apply process-wide
        // from here on.
        BlockProvider.blockTable = "block".concat(hidden);
        BuddyProvider.buddyTable = "users".concat(hidden);
        ChatProvider.noteTable = "notes".concat(hidden);
        MatchHistoryProvider.matchTable = "match".concat(hidden);
        PhonebookProvider.table_name = "phonebook".concat(hidden);
        RecentProvider.table_name = "recents".concat(hidden);

        SQLiteOpenHelper helper = DbSchema.getHelper(context);
        String blockTable = BlockProvider.blockTable;
        // Tables already exist for this account when its block table is present
        Cursor cursor = helper.getReadableDatabase()
                .rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                        new String[]{blockTable});
        // The table check relies on the block table only; if it exists, the other five tables are
        // assumed to exist as well.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return;
            }
            cursor.close();
        }
        // Reached when the block table is absent or the query returned no cursor. The tables are
        // created using the already-renamed table names.
        DbSchema.createTables(helper.getReadableDatabase());
    }

    public void onMainActivityReady(MainActivity mainActivity) {

    }

    @Override
    public void onCreate() {
        // The order matters: the directories must exist before anything caches files into them.
        // Each host must gain its scheme exactly once, which holds because this runs once per
        // process.
        super.onCreate();

        File f = getExternalFilesDir(null);
        // Falls back to internal storage when external storage is unavailable. baseUrl becomes
        // <dir>/aha/ and rootDir becomes <dir>/aha/cache/.
        if (f == null) f = getFilesDir();
        CdnConfig.baseUrl = f.getAbsolutePath() +"/aha/";
        CdnConfig.rootDir = CdnConfig.baseUrl +"cache/";
        // baseUrl is created before rootDir because mkdir does not create parent directories.
        TrackingInstant.createDirectory(CdnConfig.baseUrl);
        TrackingInstant.createDirectory(CdnConfig.rootDir);

        CdnConfig.cloudfrontHostF = "https://" + CdnConfig.cloudfrontHostF;
        CdnConfig.cloudfrontHostG = "https://" + CdnConfig.cloudfrontHostG;
        CdnConfig.cloudfrontHostH = "https://" + CdnConfig.cloudfrontHostH;
        CdnConfig.cloudfrontHostI = "https://" + CdnConfig.cloudfrontHostI;
        CdnConfig.s3Url = "https://" + CdnConfig.s3Url;
        CdnConfig.spUrl = "https://" + CdnConfig.spUrl;
        CdnConfig.cloudfrontHostL = "https://" + CdnConfig.cloudfrontHostL;
        CdnConfig.cloudfrontHostM = "https://" + CdnConfig.cloudfrontHostM;
        String hiNo = UserPrefs.getHiNo(this);
        if (hiNo != null && hiNo.length() > 0) {
            // The account tables are switched only when a non-empty stored number exists;
            // otherwise the providers keep their current names.
            switchAccount(this, hiNo);
        }
    }

    /**
     * Of these class hooks, only getMainActivityClass returns a class here. The others return
     * null, so callers must handle null.
     */
    public Class getLoginActivityClass() {
        return null;
    }
    public Class getMainActivityClass() {
        return MainActivityInstant.class;
    }
    public Class getNotificationActivityClass() {
        return null;
    }
    public Class getSettingsActivityClass() {
        return null;
    }
    public Class<? extends BroadcastReceiver> getReceiverClass() {
        return null;
    }
    public Class<? extends AppCompatActivity> getAppCompatActivityClass() {
        return null;
    }

    public void onSessionStart() {
    }
    public void onSessionEnd() {
    }
}
