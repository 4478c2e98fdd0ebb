/*
 * Shows a Glide-loaded bitmap in an ImageView, wrapping it first in a RoundDrawable and then in a
 * MyBackgroundDrawable. A failed load shows Glide's error drawable, and clearing the request
 * empties the view. The fragment is kept so that the activity can be fetched when the bitmap
 * arrives.
 */
package com.renlevik.plugin.voicemate;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.velbetro.sayhi.ChatDataHelper;

import common.customview.MyBackgroundDrawable;
import common.customview.RoundDrawable;

import java.util.HashMap;
import java.util.Timer;

import com.bumptech.glide.request.transition.Transition;

final class AvatarImageTarget extends CustomViewTarget<ImageView, Bitmap> {
    final Fragment fragment;

    AvatarImageTarget(ImageView view, Fragment f) {
        super(view);
        fragment = f;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        ((ImageView) getView()).setImageDrawable(errorDrawable);
    }

    /**
     * Glide may reuse or recycle the bitmap once it is cleared, so the view must drop its drawable
     * here rather than keep showing the old image.
     */
    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        ((ImageView) getView()).setImageDrawable(null);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap r = (Bitmap) resource;
        FragmentActivity activity = fragment.getActivity();
        HashMap<Integer, Timer> timers = ChatDataHelper.timers;
        RoundDrawable d = RoundDrawable.obtain(activity,
                r, true, -1);
        MyBackgroundDrawable bg = new MyBackgroundDrawable(d);
        ((ImageView) getView()).setImageDrawable(bg);
    }
}
