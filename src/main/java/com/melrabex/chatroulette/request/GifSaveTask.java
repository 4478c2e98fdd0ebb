/*
 * Runnable with two jobs, picked by the constructor. Mode 0 submits a code through SubmitRequest
 * and applies the server time and VIP expiry from the reply. Mode 1 copies a GIF file into the
 * public Pictures folder, under a subfolder named after the app. Each path reports a status to the
 * callback: the request's result code, 159 on a submit exception, 0 with the saved Uri on success,
 * or -2 on a save failure; saves before Android 10 report through MediaScanCallback instead.
 */
package com.melrabex.chatroulette.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.banner.MediaScanCallback;
import app.util.AppUtils;
import app.util.BillingUpdateListener;

import call.UpdateCallback;

import com.velbetro.sayhi.ChatDataHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import live.aha.ui.R;

public final class GifSaveTask implements Runnable {

    public final Context context;
    public final String displayName;
    /**
     * Holds the String code in mode 0 and the temp File in mode 1; run casts it according to mode,
     * so the constructor used and the mode must match.
     */
    public final Object data;
    public final UpdateCallback callback;

    public GifSaveTask(FragmentActivity context, UpdateCallback callback, File tempFile, String displayName) {

        this.mode = 1;
        this.displayName = displayName;
        this.context = context;
        this.callback = callback;
        this.data = tempFile;
    }

    /**
     * displayName is sent as the order id of the SubmitRequest, and code as its data.
     */
    public GifSaveTask(final Context context, final String displayName, final String code, BillingUpdateListener callback) {

        this.mode = 0;
        this.context = context;
        this.displayName = displayName;
        this.data = code;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final Object data = this.data;
        final int mode = this.mode;
        final UpdateCallback callback = this.callback;
        final Context context = this.context;
        final String displayName = this.displayName;

        switch (mode) {
        case 0: {
            final String code = (String) data;

            try {
                final SubmitRequest req = new SubmitRequest(context, displayName, code);
                final int result = req.getJSONResult();

                // Server time and VIP expiry are only touched on a zero result, but the callback
                // still receives every result.
                if (result == 0) {

                    // syncTimeOffset changes only when "ut" is present; the optLong fallback keeps the
                    // current value if the field is not a number.
                    if (req.response.has("ut")) {
                        ChatDataHelper.syncTimeOffset = req.response.optLong("ut", ChatDataHelper.syncTimeOffset);
                    }

                    if (req.response.has("vip")) {
                        ChatDataHelper.setVipExpire(context, req.response.optLong("vip", ChatDataHelper.getVipExpire()));
                    }
                }
                callback.onUpdate(result, null);


            } catch (Exception e1) {

                e1.printStackTrace();
                // 159 reports any exception raised while building or sending the request.
                callback.onUpdate(159, null);
            }
            break;
        }

        default: {
            final File tempFile = (File) data;


            Uri mediaUri;

            // On Android 10 and later the file is written through MediaStore with a relative path;
            // older versions write the file directly and then scan it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + '/' + context.getString(R.string.app_name_aha));

                final Uri contentURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                final ContentResolver resolver = context.getContentResolver();
                try {
                    // A failed insert leaves mediaUri null, which is reported below as -2.
                    mediaUri = resolver.insert(contentURI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaUri = null;
                }
                try {
                    if (mediaUri != null) {
                        try (final OutputStream os = resolver.openOutputStream(mediaUri);
                             final InputStream in = new FileInputStream(tempFile)) {
                            // Copies in 1 KB chunks until read returns -1 at the end of the
                            // stream; try-with-resources closes both streams before the callback
                            // runs.
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                os.write(buffer, 0, read);
                            }
                        }
                        callback.onUpdate(0, mediaUri);
                    } else {
                        callback.onUpdate(-2, null);
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                    // Removes the inserted MediaStore row so that no incomplete entry is left
                    // behind.
                    if (mediaUri != null) {
                        resolver.delete(mediaUri, null, null);
                    }
                    callback.onUpdate(-2, null);
                }

            } else {

                final File dir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                        context.getString(R.string.app_name_aha));

                // targetFile is null only when the folder is missing and cannot be created;
                // otherwise it is the folder plus displayName, for example Pictures/<app
                // name>/x.gif.
                final File targetFile = (!dir.exists() && !dir.mkdirs()) ? null : new File(dir, displayName);
                if (tempFile != null && tempFile.exists() && targetFile != null) {
                    try {
                        AppUtils.copyFile(tempFile, targetFile);
                        // The literal is never empty, so the scan always receives the image/gif
                        // type; the result is then delivered by MediaScanCallback, which wraps the
                        // callback.
                        MediaScannerConnection.scanFile(context, new String[]{targetFile.getAbsolutePath()}, !TextUtils.isEmpty("image/gif") ? new String[]{"image/gif"} : null,
                                new MediaScanCallback(callback));
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onUpdate(-2, null);
                    }
                } else {
                    callback.onUpdate(-2, null);
                }

            }
        }
        }
    }

    /**
     * 0 selects the submit path and 1 the save path; run treats any nonzero value as a save.
     */
    public final int mode;
}
