/*
 * Holds a numbered, named set of image names parsed from a JSON array, and fills image views with
 * the matching pictures. Each image is looked up first as a decoded bitmap through AvatarCache,
 * then as a file in CdnConfig.rootDir named by the MD5 of its URL. If neither has it, the download
 * goes to TrackingInstant.requestAsync together with the caller's callback. loadImage fills one
 * view from a full URL. loadImages first sizes a parent's children to the set, then loads each
 * flag-path image into the child at the same index. A bitmap decoded from a file is handed to
 * SessionManager.cacheBitmap.
 */
package app.effect;

import app.util.AppUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbetro.sayhi.SessionManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import live.aha.ui.TrackingInstant;

import org.json.JSONArray;
import org.json.JSONException;

import app.adapter.CountryCodeAdapter;
import app.chat.CdnConfig;
import call.UpdateCallback;

public final class PromptImageSet {

    private final String name;
    /**
     * Filled one entry per array position by the constructor. loadImages lowercases each entry and
     * appends it to CountryCodeAdapter.FLAG_PATH_PREFIX to form the download URL.
     */
    private String[] urls;
    private final int id;
    private final int type;

    /**
     * Kept as given; neither loading method in this class reads it.
     */
    public final String url;


    public PromptImageSet(
            final int id,
            final String name,
            final int type,
            final String url,
            final JSONArray a
    ) throws JSONException {
        this.id = id;
        this.url = url;
        this.type = type;
        this.name = name;
        // A JSONException from getString propagates out of the constructor, so no object is built
        // from a bad array. An empty array gives an empty set, for which loadImages hides every
        // existing child.
        final int length = a.length();
        urls = new String[length];
        for (int i = 0; i < length; ++i) {
            urls[i] = a.getString(i);
        }
    }

    public static void loadImage(
            final Activity activity,
            final String imageUrl,
            final ImageView imageView,
            final UpdateCallback callback
    ) {
        // A null or empty URL clears the view's image and starts no lookup.
        if (imageUrl == null || imageUrl.length() == 0) {
            imageView.setImageDrawable(null);
            return;
        }
        // The MD5 of the URL names both the in-memory cache entry and the cache file, so both
        // lookups agree on one key.
        final String cacheName = AppUtils.md5(imageUrl);
        ExecutorService executor = SessionManager.executor;
        ConcurrentHashMap<String, UserProfile> userCache = TrackingInstant.userCache;
        Bitmap bitmap = AvatarCache.getCachedBitmap(cacheName);
        if (bitmap == null) {
            FileInputStream fIn = null;
            try {
                final File cacheFile = new File(CdnConfig.rootDir, cacheName);
                // Missing file: hand the fetch to requestAsync and return, leaving the view
                // unchanged. The finally block still runs, but fIn is null, so there is nothing to
                // close.
                if (!cacheFile.exists()) {
                    TrackingInstant.requestAsync(
                            activity,
                            callback,
                            imageUrl
                    );
                    return;
                }
                fIn = new FileInputStream(cacheFile);
                // The buffered wrapper is not closed on its own; closing fIn in the finally block
                // releases the file.
                final BufferedInputStream bis = new BufferedInputStream(fIn);
                bitmap = BitmapFactory.decodeStream(bis);
                SessionManager.cacheBitmap(cacheName, bitmap);
                imageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException fnfe) {
                imageView.setBackgroundDrawable(null);
            } finally {
                if (fIn != null) {
                    try {
                        fIn.close();
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Grows the parent to at least urls.length children and never removes any. It shows the first
     * urls.length children and sets the rest to GONE, so spare views stay for later, larger sets.
     * Example: with 2 children and 5 urls it adds 3 views and all 5 show; with 5 children and 2
     * urls it adds none, shows indexes 0 and 1 and hides 2 to 4. Every child is cast to ImageView.
     */
    public final void loadImages(
            final Activity activity,
            final ViewGroup parent,
            final UpdateCallback callback
    ) {
        try {
            final String[] urls = this.urls;
            final int newLength = urls.length;
            int oldLength = parent.getChildCount();
            if (oldLength < newLength) {
                for (int i = 0; i < (newLength - oldLength); ++i) {
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    // 2 dp margins on each side, converted to pixels for the current display
                    // density.
                    params.leftMargin = params.rightMargin = AppUtils.dpToPx(activity, 2);
                    parent.addView(new ImageView(activity), params);
                }
                // Re-read so that max and the visibility loop include the new views; after growth
                // this equals newLength.
                oldLength = parent.getChildCount();
            }

            final int max = Math.max(oldLength, newLength);

            for (int i = 0; i < max; ++i) {
                if (i < newLength) {
                    parent.getChildAt(i).setVisibility(View.VISIBLE);
                } else {
                    parent.getChildAt(i).setVisibility(View.GONE);
                }
            }
            for (int i = 0; i < newLength; ++i) {
                // Lowercasing with Locale.ENGLISH keeps the case mapping the same on every device
                // language, for example on devices set to Turkish. The MD5 of the full URL is the
                // cache key.
                final String Url = CountryCodeAdapter.FLAG_PATH_PREFIX + urls[i].toLowerCase(Locale.ENGLISH);
                final String cacheName = AppUtils.md5(Url);
                ExecutorService executor = SessionManager.executor;
                ConcurrentHashMap<String, UserProfile> userCache = TrackingInstant.userCache;
                // Each child tries memory, then the cache file, then a download request. A file
                // that decodes to null leaves that child's earlier image.
                Bitmap bitmap = AvatarCache.getCachedBitmap(cacheName);
                if (bitmap != null) {
                    ((ImageView) parent.getChildAt(i)).setImageBitmap(bitmap);
                } else if (new File(CdnConfig.rootDir, cacheName).exists()) {
                    try {
                        bitmap = BitmapFactory.decodeFile(CdnConfig.rootDir + cacheName);
                        if (bitmap != null) {
                            SessionManager.cacheBitmap(cacheName, bitmap);
                            ((ImageView) parent.getChildAt(i)).setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                } else {
                    // Each missing image sends its own request with the same callback; this call
                    // leaves the child's image as it was.
                    TrackingInstant.requestAsync(
                            activity,
                            callback,
                            Url
                    );
                }
            }
        } catch (Exception e) {
            // Any failure, such as a child that is not an ImageView, stops the remaining children
            // and is only logged.
            e.printStackTrace();
        }
    }

    public final int getId() {
        return id;
    }
    public final String getName() {
        return name;
    }
    public final int getType() {
        return type;
    }

}
