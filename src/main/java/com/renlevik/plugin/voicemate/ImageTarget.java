/*
 * Glide target that shows a loaded drawable above the text of a TextView at its intrinsic size.
 * The view passed in must be a TextView, since it is cast when an image arrives. Load failures and
 * clears leave the view unchanged.
 */
package com.renlevik.plugin.voicemate;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

final class ImageTarget extends CustomViewTarget<View, Drawable> {
    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    protected final void onResourceCleared(Drawable placeholder) {
    }

    @Override
    public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        ((TextView) this.getView()).setCompoundDrawablesRelativeWithIntrinsicBounds(null, (Drawable) resource, null, null);
    }

    public ImageTarget(View view) {
        super(view);
    }
}
