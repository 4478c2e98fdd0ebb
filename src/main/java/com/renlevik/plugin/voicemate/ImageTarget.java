package com.renlevik.plugin.voicemate;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the loaded drawable as the top compound drawable of a TextView; the target view must be a
 * TextView. Failure and clearing leave it as is.
 */
final class ImageTarget extends com.bumptech.glide.request.target.d_2 {
    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    protected final void onResourceCleared(Drawable placeholder) {
    }

    @Override
    public final void onResourceReady(Object resource, w3.d_2 transition) {
        ((TextView) this.getView()).setCompoundDrawablesRelativeWithIntrinsicBounds(null, (Drawable) resource, null, null);
    }

    public ImageTarget(View view) {
        super(view);
    }
}
