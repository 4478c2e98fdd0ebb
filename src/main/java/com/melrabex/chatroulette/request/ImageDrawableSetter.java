/*
 * Applies an animated drawable and its layout params to an ImageView and starts the animation,
 * packaged as a Runnable so it can be posted to the UI thread, as ImageSizeCallback does with
 * runOnUiThread.
 */
package com.melrabex.chatroulette.request;

import android.view.ViewGroup;
import android.widget.ImageView;

import media.AnimatedDrawable;

public final class ImageDrawableSetter implements Runnable {

    public final ImageView imageView;
    public final AnimatedDrawable drawable;
    public final ViewGroup.LayoutParams params;

    public ImageDrawableSetter(ImageView iv, AnimatedDrawable d, ViewGroup.LayoutParams p) {
        imageView = iv;
        drawable = d;
        params = p;
    }

    @Override
    public void run() {
        ImageView imageView = this.imageView;
        AnimatedDrawable drawable = this.drawable;
        ViewGroup.LayoutParams params = this.params;

        // Exceptions are printed and swallowed, so a failure can leave the view partly updated
        // without crashing the thread that runs it.
        try {
            imageView.setImageDrawable(drawable);
            imageView.setLayoutParams(params);
            drawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
