package com.renlevik.plugin.voicemate;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;

import com.bumptech.glide.request.target.CustomViewTarget;

final class AvatarDrawableTarget extends CustomViewTarget {
    public AvatarDrawableTarget(View view) {
        super(view);
    }

    @Override
    protected final void onResourceCleared(Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Object obj, w3.d_2 transition) {
        // The avatar becomes the radio button's start drawable. Failures are swallowed, and clear
        // or load failure leaves any earlier drawable in place.
        Drawable drawable = (Drawable) obj;
        try {
            ((RadioButton) getView()).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
    }
}
