/*
 * Glide target for a MyViewHolder whose root view must be an ImageView: it shows the placeholder
 * when loading starts and, on arrival, wraps the image with MyBackgroundDrawable.obtainRipple.
 */
package com.dorraro.voice;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import common.customview.MyBackgroundDrawable;
import common.customview.MyViewHolder;

final class ViewHolderImageTarget extends CustomTarget<Drawable> {

    final int position;
    final MyViewHolder holder;

    /**
     * pos is the holder position the request was made for; onResourceReady compares it with the
     * holder's position at arrival so a rebound holder keeps its new image.
     */
    ViewHolderImageTarget(final int pos, final MyViewHolder holder) {
        this.position = pos;
        this.holder = holder;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        final MyViewHolder vh = this.holder;
        // skip if the holder has been rebound to another position
        if (this.position == vh.getBindingAdapterPosition()) {
            ((ImageView)vh.itemView).setImageDrawable(MyBackgroundDrawable.obtainRipple(resource));
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        ((ImageView)holder.itemView).setImageDrawable(placeholder);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
