/*
 * Glide target that places the loaded drawable above a TextView's text as its top compound
 * drawable, sized to its intrinsic bounds; failed loads and clears leave the view as it is.
 */
package com.renlevik.plugin.voicemate;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;

import com.bumptech.glide.request.transition.Transition;

final class DrawableTextTarget extends CustomViewTarget<View, Drawable> {
    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {

    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        Drawable drawable = (Drawable) resource;
        ((TextView) getView()).setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {

    }

    /**
     * The view is kept as a plain View, but onResourceReady casts it to TextView, so it must be a
     * TextView.
     */
    public DrawableTextTarget(View view) {
        super(view);
    }
}
