/*
 * Favourite-list adapter that also holds the empty-state TextView; removeFavourite casts its
 * adapter to this type to show that view once the last row is gone.
 */
package com.renlevik.plugin.voicemate;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

final class EmptyAwareFavouriteAdapter extends FavouriteListDialog.FavouriteAdapter {
    final TextView emptyView;

    EmptyAwareFavouriteAdapter(Fragment fragment,
                               FavouriteListDialog.PlaybackController playbackController, TextView emptyView) {
        super(fragment, playbackController);
        this.emptyView = emptyView;
    }
}
