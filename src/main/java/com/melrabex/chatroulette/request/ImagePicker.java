package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.chat.CdnConfig;
import app.chat.ChatMessageUtils;
import call.UpdateCallback;

/**
 * Picture loading for chat rows, and pictures handed to a chat from outside (dragged in or
 * committed by the keyboard) turned into picture messages.
 */
public final class ImagePicker {

    /** The longer side of the stored picture and of its thumbnail. */
    private static final int MAX_SIDE = 1024;
    private static final int THUMB_SIDE = 240;

    private ImagePicker() {
    }

    /**
     * Loads the picture or GIF at url into the view (a GIF plays), through the host setting that
     * CdnConfig.route applies. Nothing is loaded for a finishing or destroyed activity.
     */
    public static void loadImage(Activity activity, ImageView view, String url) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Glide.with(activity).load(CdnConfig.route(url)).into(view);
    }

    /**
     * Reads the picture at uri off the UI thread and hands it to processImage under a new photo
     * file name; callback gets the picture message when it is stored. A picture that can't be read
     * is dropped.
     */
    public static void handleUri(final FragmentActivity activity, final Uri uri, final UpdateCallback callback) {
        if (activity == null || uri == null) {
            return;
        }
        final String name = ChatMessageUtils.buildPhotoFileName(activity);
        SessionManager.executor.execute(() -> {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    return;
                }
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                processImage(activity, callback, name, bytes.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Stores the picture in data as CdnConfig.rootDir + name (JPEG, longer side at most 1024, turned
     * upright by its EXIF orientation) and its thumbnail as name + "_s", then gives callback 0 and
     * the picture message "p://" + name, on the UI thread when context is an activity. Data that
     * doesn't decode stores nothing and calls nothing.
     */
    public static void processImage(final Context context, final UpdateCallback callback, final String name, final byte[] data) {
        try {
            final BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return;
            }
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            if (picture == null) {
                return;
            }
            int rotation = 0;
            try {
                rotation = new ExifInterface(new ByteArrayInputStream(data)).getRotationDegrees();
            } catch (Exception ignored) {
                // not a picture with EXIF data
            }
            picture = scale(picture, MAX_SIDE, rotation);
            write(picture, new File(CdnConfig.rootDir + name));
            write(scale(picture, THUMB_SIDE, 0), new File(CdnConfig.rootDir + ChatMessageUtils.toThumbName(name)));

            final String message = "p://" + name;
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(() -> callback.onUpdate(0, message));
            } else {
                callback.onUpdate(0, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** bitmap turned by rotation degrees and shrunk so its longer side is at most maxSide. */
    private static Bitmap scale(Bitmap bitmap, int maxSide, int rotation) {
        final int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        final float factor = longer > maxSide ? (float) maxSide / longer : 1f;
        if (factor == 1f && rotation == 0) {
            return bitmap;
        }
        final Matrix matrix = new Matrix();
        matrix.postScale(factor, factor);
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static void write(Bitmap bitmap, File file) throws java.io.IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }
}
