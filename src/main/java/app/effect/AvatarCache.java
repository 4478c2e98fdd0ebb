/*
 * Holds avatar state shared across the process in static fields: an LRU cache of decoded bitmaps
 * sized against the heap, and two string sets. UserProfile reads and fills the bitmap cache. It
 * keys entries by user id in showAvatar and loadAvatarAsync, and by image file name in loadAvatar.
 */
package app.effect;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.util.HashSet;

public final class AvatarCache
{
    public static final LruCache<String, Bitmap> bitmapCache;
    /**
     * Ids in this set make UserProfile.getMaskedName return the full display name.
     */
    public static HashSet<String> pendingKeys;
    /** Peers reported during a match; their matches are left out of the history. */
    public static HashSet<String> ignoredIds;

    static
    {
        // Capacity and entry sizes are both in KiB, so the cache holds about a quarter of the
        // maximum heap; a 256 MiB heap gives 65536 KiB.
        bitmapCache = new LruCache(
            (int) (Runtime.getRuntime().maxMemory() / 1024L / 4L))
        {
            @Override
            protected final int sizeOf(Object key, Object value)
            {
                String cacheKey = (String) key;
                Bitmap bitmap = (Bitmap) value;
                int rowBytes = bitmap.getRowBytes();
                // Pixel bytes shifted right by 10 give KiB, rounded down: a 100×100 bitmap with
                // 400 row bytes weighs 40000 >> 10 = 39.
                return bitmap.getHeight() * rowBytes >> 10;
            }
        };
        pendingKeys = new HashSet<>();
        ignoredIds = new HashSet<>();
    }

    public static void cacheBitmap(String key, Bitmap bitmap)
    {
        // The first bitmap stored under a key stays; later bitmaps for that key and null bitmaps
        // are dropped.
        if (getCachedBitmap(key) == null && bitmap != null) bitmapCache.put(key, bitmap);
    }

    public static Bitmap getCachedBitmap(String key)
    {
        return bitmapCache.get(key);
    }
}
