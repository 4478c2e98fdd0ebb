// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper, not served by Maven Central): no crop window; the screen cuts the largest centred piece of the source image at the requested aspect ratio, scales it to the requested size, saves it as a JPEG in the cache and returns its Uri at once (RESULT_CANCELED when the source can't be read).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        final Uri source = in.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Uri result = null;
        try {
            result = crop(source, in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(result));
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private Uri crop(Uri source, Intent in) throws Exception {
        if (source == null) {
            return null;
        }
        Bitmap bitmap;
        try (InputStream is = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(is);
        }
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) {
            final int ax = Math.max(1, in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1));
            final int ay = Math.max(1, in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));
            if ((long) w * ay > (long) h * ax) {
                w = Math.max(1, h * ax / ay);
            } else {
                h = Math.max(1, w * ay / ax);
            }
        }
        Bitmap out = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        final int reqW = in.getIntExtra(CropImage.EXTRA_WIDTH, 0);
        final int reqH = in.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
        if (reqW > 0 && reqH > 0 && (reqW < w || reqH < h)) {
            out = Bitmap.createScaledBitmap(out, Math.min(reqW, w), Math.min(reqH, h), true);
        }
        final File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return Uri.fromFile(file);
    }
}
