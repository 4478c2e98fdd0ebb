/*
 * Glide target that puts a loaded drawable at the start side of a RadioButton, sized to its
 * intrinsic bounds. Clearing and load failure leave the button's current drawable as it is.
 */
package com.renlevik.plugin.voicemate;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

final class AvatarDrawableTarget extends CustomViewTarget<View, Drawable> {
    public AvatarDrawableTarget(View view) {
        super(view);
    }

    @Override
    protected final void onResourceCleared(Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Drawable obj, Transition<? super Drawable> transition) {
        Drawable drawable = (Drawable) obj;
        // The view is cast to RadioButton, so any other view type throws here and the image is
        // simply not shown.
        try {
            ((RadioButton) getView()).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
    }
}
