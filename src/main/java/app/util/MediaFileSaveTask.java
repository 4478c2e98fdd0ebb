/*
 * Runs once per save, usually on a worker thread, and picks the storage path from the SDK level at
 * run time. Each path copies the source file with the shared copy loop and records the new
 * location in savedUri just before it returns true. run reads savedUri only after a path has
 * returned true, so a failed save never reports a stale or half-made Uri. Exceptions from either
 * path are caught in run and reported like a false return.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import call.UpdateCallback;

/**
 * Copies a file into shared storage, into the public folder given (for instance
 * Environment.DIRECTORY_MUSIC) under displayName. From Android 10 on it goes through MediaStore
 * (audio, images and video into their own collections, anything else into Downloads); before
 * that the file is copied into the public folder and handed to the media scanner. The callback
 * gets 0 and the new file's Uri when the copy is done, -1 and null when it failed; it runs on the
 * thread that runs this task.
 */
public final class MediaFileSaveTask implements Runnable {
    public final String displayName;
    public final String mimeType;
    public final String directory;
    public final Context context;
    public final File file;
    public final UpdateCallback callback;
    /**
     * Written by whichever save path succeeded; it stays null after a failure.
     */
    private Uri savedUri;

    public MediaFileSaveTask(String displayName, String mimeType, String directory, Context activity,
                             File file, UpdateCallback callback) {
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.directory = directory;
        this.context = activity.getApplicationContext();
        this.file = file;
        this.callback = callback;
    }

    @Override
    public final void run() {
        boolean saved;
        try {
            // A missing source file or a failed MediaStore insert surfaces here as an exception
            // and is reported as -1.
            saved = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? saveToMediaStore() : saveToPublicFolder();
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }
        if (callback != null) {
            callback.onUpdate(saved ? 0 : -1, saved ? savedUri : null);
        }
    }

    /**
     * The MIME prefix chooses the collection: "audio/mpeg" goes to Audio, "application/pdf" falls
     * through to Downloads.
     */
    private Uri collection() {
        if (mimeType.startsWith("audio/")) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.startsWith("image/")) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.startsWith("video/")) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    }

    private boolean saveToMediaStore() throws Exception {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        // IS_PENDING 1 keeps the row hidden from other apps while the bytes are still being
        // written; it is reset to 0 after the copy.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = resolver.insert(collection(), values);
        if (uri == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            // openOutputStream can return null; the inserted row is deleted so no empty pending
            // entry is left behind.
            if (out == null) {
                resolver.delete(uri, null, null);
                return false;
            }
            copy(in, out);
        } catch (Exception e) {
            // The half-written row is removed before the exception is rethrown, so run reports -1.
            resolver.delete(uri, null, null);
            throw e;
        }
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        savedUri = uri;
        return true;
    }

    @SuppressWarnings("deprecation")
    private boolean saveToPublicFolder() throws Exception {
        final File dir = Environment.getExternalStoragePublicDirectory(directory);
        // mkdirs is only tried when the folder is missing; if it cannot be created, the save fails
        // without an exception.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // FileOutputStream overwrites any file that already has displayName in that folder.
        final File target = new File(dir, displayName);
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
        // The scan runs asynchronously without a listener; the callback gets a file Uri, not a
        // content Uri.
        MediaScannerConnection.scanFile(context, new String[] {target.getAbsolutePath()}, new String[] {mimeType}, null);
        savedUri = Uri.fromFile(target);
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        final byte[] buffer = new byte[8192];
        int read;
        // The source is copied in 8 KB chunks until read returns -1 at the end of the file.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
