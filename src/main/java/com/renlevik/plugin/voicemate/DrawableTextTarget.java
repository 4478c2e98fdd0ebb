package com.renlevik.plugin.voicemate;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;

import transition.ImageTransition;

/**
 * Glide target that puts the loaded drawable above a TextView's text. A failure or clear leaves
 * the current drawable in place.
 */
final class DrawableTextTarget extends CustomViewTarget {
    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {

    }

    @Override
    public void onResourceReady(Object resource, ImageTransition transition) {
        Drawable drawable = (Drawable) resource;
        ((TextView) getView()).setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {

    }

    public DrawableTextTarget(View view) {
        super(view);
    }
}
