/*
 * Shows the current user's avatar in an ImageView: loadAvatar sets a small rounded image and
 * loadLargeAvatar sets a large plain one. Each method resolves the user id, tries the in-memory
 * AvatarCache, and then decodes the file named by SessionManager.imageList under
 * CdnConfig.rootDir, caching the result. When the file is missing, it shows the default avatar and
 * asks TrackingInstant to fetch the file; on status 0 the callback reruns the same method on the
 * UI thread through AvatarRunnable or RunnableTask. Both methods share the loading flag, which
 * nothing here resets, so each AvatarLoader starts at most one fetch.
 */
package app.listeners;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import call.UpdateCallback;

import app.chat.CdnConfig;
import app.chat.UserPrefs;

import app.effect.AvatarCache;

import app.theme.ThemeManager;

import common.customview.MyBackgroundDrawable;
import common.customview.RoundDrawable;

import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

/**
 * Loads and caches user avatar images.
 */
public final class AvatarLoader {
    private boolean loading = false;

    public void loadAvatar(Activity activity, ImageView target, boolean isCallerInfo) {
        try {
            // A null or empty id from FriendManager falls back to the stored hi number; if that is
            // also empty, the view is left unchanged.
            String hiId = FriendManager.getCurrentUserId();
            if (hiId == null || hiId.length() == 0) {
                hiId = UserPrefs.getHiNo(activity);
                if (hiId == null || hiId.length() == 0) {
                    return;
                }
            }

            // Check cached bitmap first
            Bitmap cached = AvatarCache.getCachedBitmap(hiId);
            // The small bitmap is cached under the user id, while the large one is cached under
            // the file name, so the two never collide.
            if (cached != null) {
                RoundDrawable drawable = RoundDrawable.obtain(activity, cached, isCallerInfo, -1);
                target.setImageDrawable(new MyBackgroundDrawable(drawable));
                return;
            }

            // Try loading from file
            String imageId = "";
            // Any exception while reading imageList leaves imageId empty, which leads to the
            // default avatar below.
            try {
                imageId = SessionManager.imageList;
            } catch (Exception ignored) {
            }

            if (imageId == null || imageId.length() == 0) {
                Drawable d = ThemeManager.getDrawableOrNullCopy(activity, R.drawable.avatar_unknown_default);
                new MyBackgroundDrawable(d);
                target.setImageDrawable(d);
                return;
            }

            // The image id is used directly as a file name inside the CDN root directory.
            File f = new File(CdnConfig.rootDir, imageId);
            if (!f.exists()) {
                Drawable unknown = ThemeManager.getDrawableOrNullCopy(activity, R.drawable.avatar_unknown_default);
                new MyBackgroundDrawable(unknown);
                target.setImageDrawable(unknown);
                // If a fetch was already requested, a later call only shows the default avatar and
                // returns.
                if (!loading) {
                    loading = true;
                    FriendManager.getInstance();
                    TrackingInstant.requestFetch(
                            activity,
                            (UpdateCallback) (s, r) -> {
                                // Only status 0 triggers a reload; AvatarRunnable calls loadAvatar
                                // again with the same view and flag, which checks the cache and
                                // the file again.
                                if (s == 0) {
                                    activity.runOnUiThread(new AvatarRunnable(AvatarLoader.this, activity, target, isCallerInfo));
                                }
                            },
                            imageId);
                }
                return;
            }

            Bitmap bitmap;
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
            try {
                // decodeStream returns null for data it cannot decode; that null is handed to
                // cacheBitmap unchanged, and the view then gets the default avatar.
                bitmap = BitmapFactory.decodeStream(bis);
                AvatarCache.cacheBitmap(hiId, bitmap);
            } finally {
                try {
                    // Closing in finally releases the file handle even when decoding or caching
                    // throws.
                    bis.close();
                } catch (Exception ignored) {
                }
            }

            if (bitmap != null) {
                RoundDrawable drawable = RoundDrawable.obtain(activity, bitmap, isCallerInfo, -1);
                target.setImageDrawable(new MyBackgroundDrawable(drawable));
            } else {
                Drawable unknown = ThemeManager.getDrawableOrNullCopy(activity, R.drawable.avatar_unknown_default);
                new MyBackgroundDrawable(unknown);
                target.setImageDrawable(unknown);
            }

        } catch (Exception ex) {
            // Any failure, such as the file disappearing between exists() and opening it, is only
            // logged, and the view keeps whatever it last showed.
            ex.getMessage();
            ex.printStackTrace();
        }
    }

    public void loadLargeAvatar(Activity activity, ImageView target, boolean isLandscape) {
        try {
            String hiId = FriendManager.getCurrentUserId();
            if (hiId == null || hiId.length() == 0) {
                hiId = UserPrefs.getHiNo(activity);
                if (hiId == null || hiId.length() == 0) {
                    return;
                }
            }

            boolean hasCachedBitmap = false;
            // In landscape the cached small bitmap is shown first, so the view has an image while
            // the large version is looked up.
            if (isLandscape) {
                Bitmap cached = AvatarCache.getCachedBitmap(hiId);
                if (cached != null) {
                    target.setImageBitmap(cached);
                    hasCachedBitmap = true;
                }
            }

            String file = "";
            try {
                file = SessionManager.imageList;
            } catch (Exception ignored) {
            }

            // The default large image appears here only if nothing was cached and there is no
            // image id; with a cached small bitmap, the method continues even without an id.
            if (!hasCachedBitmap && (file == null || file.length() == 0)) {
                target.setImageResource(R.drawable.avatar_unknown_default_large);
                return;
            }

            // The large file and its cache key are the small id plus "_l"; for example, "abc"
            // becomes "abc_l".
            file = file + "_l";
            Bitmap cachedLarge = AvatarCache.getCachedBitmap(file);
            if (cachedLarge != null) {
                target.setImageBitmap(cachedLarge);
                return;
            }
            File loadFile = new File(CdnConfig.rootDir, file);
            if (!loadFile.exists()) {
                // The placeholder is set only by the call that starts the fetch, and only if no
                // small bitmap is already on screen.
                if (!loading) {
                    loading = true;
                    if (!hasCachedBitmap) {
                        target.setImageResource(R.drawable.avatar_unknown_default_large);
                    }
                    FriendManager.getInstance();
                    TrackingInstant.requestFetch(
                            activity,
                            (UpdateCallback) (s, r) -> {
                                if (s == 0) {
                                    // RunnableTask action 0 calls loadLargeAvatar again with
                                    // isLandscape false, so the retry skips the small-bitmap step.
                                    activity.runOnUiThread(new RunnableTask(AvatarLoader.this, activity, target, 0));
                                }
                            },
                            file);
                }
                return;
            }
            Bitmap bitmap;
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(loadFile));
            try {
                bitmap = BitmapFactory.decodeStream(bis);
                // The large bitmap is cached under the "_l" name, so the next call returns from
                // the cache check above.
                AvatarCache.cacheBitmap(file, bitmap);
            } finally {
                try {
                    bis.close();
                } catch (Exception ignored) {
                }
            }
            if (bitmap != null) {
                target.setImageBitmap(bitmap);
            } else {
                target.setImageResource(R.drawable.avatar_unknown_default_large);
            }
        } catch (Exception ex) {
            // Exceptions are logged and the view keeps its current image.
            ex.printStackTrace();
        }
    }
}
