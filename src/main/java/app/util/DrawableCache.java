/*
 * Decodes image files into drawables and keeps them by file path, so repeated loads return the
 * same instance. recycleAll frees the bitmaps behind the cached drawables and empties the cache.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import common.customview.MyBackgroundDrawable;
import common.customview.RoundDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public final class DrawableCache {

    /**
     * Keyed by file path. loadDrawable puts an entry here only after a bitmap decodes
     * successfully.
     */
    HashMap<String, Drawable> drawables = new HashMap<>();
    private Resources resources;

    public DrawableCache(final Context context) {
        resources = context.getResources();
    }

    /**
     * Each drawable type is freed in its own way. For a LayerDrawable, the first two layers are
     * taken to be bitmap drawables, and a failure there is ignored for that entry. Any other
     * exception stops the loop, but the map is still cleared.
     */
    public final void recycleAll() {
        HashMap<String, Drawable> drawables = this.drawables;
        try {
            for (Drawable drawable : drawables.values()) {
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                } else if (drawable instanceof LayerDrawable) {
                    try {
                        LayerDrawable ld = (LayerDrawable) drawable;
                        ((BitmapDrawable) ld.getDrawable(0)).getBitmap().recycle();
                        ((BitmapDrawable) ld.getDrawable(1)).getBitmap().recycle();
                    } catch (Exception ignored) {}
                } else if (drawable instanceof RoundDrawable) {
                    ((RoundDrawable) drawable).release();
                } else if (drawable instanceof MyBackgroundDrawable) {
                    ((BitmapDrawable) ((MyBackgroundDrawable) drawable).getDrawable(0)).getBitmap().recycle();
                }
            }
        } catch (Exception ignored) {}
        // Clearing after recycling means later loads decode the file again instead of returning a
        // drawable whose bitmap is recycled.
        drawables.clear();
    }

    public final Drawable loadDrawable(String path) {
        // A path that failed before was never stored, so it is read and decoded again on each
        // call.
        if (drawables.containsKey(path)) {
            return drawables.get(path);
        }
        File file = new File(path);
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(resources, bitmap);
                drawables.put(path, drawable);
                return drawable;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Null is returned when the file cannot be opened or read, or when BitmapFactory cannot
        // decode it.
        return null;
    }
}
