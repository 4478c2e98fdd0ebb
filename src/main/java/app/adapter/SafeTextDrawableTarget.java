/*
 * Glide target that puts the loaded drawable at the right of a TextView's compound drawables, at
 * its intrinsic size, and ignores any exception the TextView throws.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.request.transition.Transition;

final class SafeTextDrawableTarget extends com.bumptech.glide.request.target.CustomTarget<Drawable> {

    final TextView textView;
    SafeTextDrawableTarget(TextView textView) {
        super();
        this.textView=textView;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        final Drawable d=(Drawable)resource;
        try {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Nothing is undone on clear, so the TextView keeps the last drawable it was given.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
