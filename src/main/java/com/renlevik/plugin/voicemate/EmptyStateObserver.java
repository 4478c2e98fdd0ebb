package com.renlevik.plugin.voicemate;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;

/**
 * Puts the voice mate's current icon (round, size by size px) above the favourites' empty text,
 * again whenever the voice mate changes.
 */
public final class EmptyStateObserver implements Observer {
    public final FavouriteListDialog dialog;
    public final TextView emptyView;
    public final int size;

    public EmptyStateObserver(FavouriteListDialog dialog, TextView emptyView, int size) {
        this.dialog = dialog;
        this.emptyView = emptyView;
        this.size = size;
    }

    @Override
    public final void onChanged(Object state) {
        if (state == null || dialog.getContext() == null) {
            return;
        }
        Glide.with(dialog).load(VoiceMateHelper.getIconUrl(dialog.getContext())).circleCrop()
                .override(size, size).into(new DrawableTextTarget(emptyView));
    }
}
