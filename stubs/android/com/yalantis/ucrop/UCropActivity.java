// Stand-in for uCrop's crop screen (com.yalantis.ucrop; its AAR is not served by Maven Central): no crop window; it cuts the largest centred piece of the source at the requested aspect ratio, scales it down to the maximum size, writes it as a JPEG to the output Uri and returns uCrop's result extras at once (RESULT_ERROR with the exception when that fails).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        try {
            final Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            final Bitmap result = crop(in);
            try (OutputStream os = getContentResolver().openOutputStream(output)) {
                result.compress(Bitmap.CompressFormat.JPEG, in.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), os);
            }
            final Intent data = new Intent();
            data.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
            data.putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, result.getWidth());
            data.putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, result.getHeight());
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap crop(Intent in) throws Exception {
        final Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Bitmap bitmap;
        try (InputStream is = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(is);
        }
        if (bitmap == null) {
            throw new FileNotFoundException("no image at " + source);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        final float ax = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        final float ay = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        if (ax > 0 && ay > 0) {
            if (w * ay > h * ax) {
                w = Math.max(1, Math.round(h * ax / ay));
            } else {
                h = Math.max(1, Math.round(w * ay / ax));
            }
        }
        Bitmap out = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        final int maxW = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        final int maxH = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxW > 0 && maxH > 0 && (w > maxW || h > maxH)) {
            final float scale = Math.min((float) maxW / w, (float) maxH / h);
            out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        return out;
    }
}
