/*
 * Receives a loaded animated drawable, scales its intrinsic size so the longer side lies between a
 * quarter and three quarters of the screen width while keeping the aspect ratio, and posts an
 * ImageDrawableSetter to the UI thread to apply it. Load failures are ignored.
 */
package com.melrabex.chatroulette.request;

import app.util.AppUtils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import failure.LoadError;
import loader.LoadListener;
import media.AnimatedDrawable;

final class ImageSizeCallback implements LoadListener<AnimatedDrawable> {

    final Activity activity;
    final ImageView imageView;

    ImageSizeCallback(Activity act, ImageView v) {
        activity = act;
        imageView = v;
    }

    @Override
    public final boolean onResourceReady(AnimatedDrawable drawable) {
        final ImageView iv = imageView;
        final Activity activity = this.activity;

        try {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            final int screenw = AppUtils.getScreenWidth(activity);
            // Keep the longer side between a quarter and three quarters of the screen width.
            if (Math.max(w, h) < screenw / 4) {
                if (w < h) {
                    int side = screenw / 4;
                    // Example: screen 1080 and image 60x120 give side 270, w = 60*270/120 = 135
                    // and h = 270; integer division truncates.
                    w = w * side / h;
                    h = side;
                } else {
                    int side = screenw / 4;
                    h = h * side / w;
                    w = side;
                }
            } else if (Math.max(w, h) > screenw / 4 * 3) {
                if (w < h) {
                    // Division comes first: a 1081-pixel screen gives 1081/4*3 = 270*3 = 810.
                    int side = screenw / 4 * 3;
                    w = w * side / h;
                    h = side;
                } else {
                    int side = screenw / 4 * 3;
                    h = h * side / w;
                    w = side;
                }
            }

            // The view's own LayoutParams object is changed in place and then set again by
            // ImageDrawableSetter, which makes the view lay out at the new size.
            ViewGroup.LayoutParams params = iv.getLayoutParams();
            params.width = w;
            params.height = h;
            activity.runOnUiThread(new ImageDrawableSetter(iv, drawable, params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public final void onLoadFailed(LoadError loadError) {

    }
}
