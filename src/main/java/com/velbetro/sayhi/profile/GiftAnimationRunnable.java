/*
 * Starts one gift animation. A new ImageView showing the bitmap is added, centred, to the
 * FrameLayout at 150 by 150 dp. The given AnimationSet is bound to a GiftAnimationListener for
 * that view, and the animation starts on it. The listener later handles the start and end work
 * with the same type, layout and callback. run adds views, so it has to run on the UI thread.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class GiftAnimationRunnable implements Runnable {
    public final Activity activity;
    public final Bitmap bitmap;
    public final FrameLayout layout;
    public final AnimationSet animation;
    public final int type;
    public final ReceivedGiftsActivity.GiftRefreshListener callback;

    public GiftAnimationRunnable(int type, Activity activity, Bitmap bitmap, AnimationSet animation, FrameLayout layout, ReceivedGiftsActivity.GiftRefreshListener callback) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.layout = layout;
        this.animation = animation;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int giftCount = ReceivedGiftsActivity.giftCount;
        Activity activity = this.activity;
        Context context = activity;
        // Converts 150 dp to pixels for the screen density and truncates to int, e.g. 450 px at
        // density 3.0 or 236 px at 1.575.
        int dp150 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150.0F, context.getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp150, dp150);
        layoutParams.gravity = android.view.Gravity.CENTER;

        imageView.setImageBitmap(this.bitmap);

        FrameLayout layout = this.layout;
        layout.addView(imageView, layoutParams);

        GiftAnimationListener listener = new GiftAnimationListener(this.type, this.layout, imageView, this.callback);
        Animation anim = this.animation;
        // The listener is set before the animation starts, so every callback of this run reaches
        // the listener bound to this image view. An Animation holds one listener, so reusing the
        // same set replaces any earlier binding.
        anim.setAnimationListener(listener);
        imageView.startAnimation(anim);
    }
}
