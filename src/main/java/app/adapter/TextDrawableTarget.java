/*
 * Glide target that puts the loaded drawable at the right of a TextView's compound drawables at
 * its intrinsic size; unlike SafeTextDrawableTarget it catches no exceptions.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.request.transition.Transition;

final class TextDrawableTarget extends com.bumptech.glide.request.target.CustomTarget<Drawable> {

    final TextView textView;
    TextDrawableTarget(TextView textView) {
        super();
        this.textView=textView;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        final Drawable d=(Drawable)resource;
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }

    /**
     * Nothing is undone on clear, so the drawable stays on the TextView.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
