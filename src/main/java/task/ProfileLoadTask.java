package task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import app.effect.AvatarCache;
import call.UpdateCallback;

/**
 * Background image load. Kind 4 decodes an image file already downloaded to the cache directory,
 * keeps the bitmap in AvatarCache under {@code name} and reports 0 with the bitmap, so the caller
 * can redraw and find it in memory; a file that does not decode reports -1 and is deleted, so the
 * next bind downloads it again.
 */
public final class ProfileLoadTask implements Runnable {
    public final int kind;
    public final UpdateCallback callback;
    public final File file;
    public final String name;

    public ProfileLoadTask(int kind, UpdateCallback callback, File file, String name) {
        this.kind = kind;
        this.callback = callback;
        this.file = file;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                file.delete();
                callback.onUpdate(-1, null);
                return;
            }
            AvatarCache.cacheBitmap(name, bitmap);
            callback.onUpdate(0, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
