/*
 * Runnable that does one of three jobs picked by action, casting the two Object slots to whatever
 * that job needs. Action 0 stops playback when a favourite's download callback fires for the item
 * that is still current. Action 1 queries the chat provider and, when it finds no row, posts an
 * AnimationRunnable for the loader to the UI thread. Any other action loads the favourites list.
 */
package com.renlevik.plugin.voicemate;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import app.provider.ChatProvider2;

public final class DispatchRunnable implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int action, Object first, Object second) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int action = this.action;
        Object target = this.second;
        Object owner = this.first;
        switch (action) {
            case 0:
                FavouriteListDialog.PlaybackController.DownloadCallback playbackListener = (FavouriteListDialog.PlaybackController.DownloadCallback) owner;
                FavouriteListDialog.FavouriteItem favouriteItem = (FavouriteListDialog.FavouriteItem) target;
                FavouriteListDialog.PlaybackController playbackController = playbackListener.controller;
                // Reset only when the item is still the current one; if the user has already moved
                // to another item, that playback is left alone.
                if (playbackController.currentItem == favouriteItem) {
                    playbackController.playState = 4;
                    playbackController.currentItem = null;
                    playbackController.player.reset();
                    // postValue delivers the new state to observers on the main thread even though
                    // this runs on a worker thread.
                    playbackController.stateLiveData.postValue(playbackController.playState);
                    return;
                }
                return;
            case 1:
                VoiceMateFragment2 voiceMateFragment2 = (VoiceMateFragment2) owner;
                VoiceMateFragment2.ChatLoader loader = (VoiceMateFragment2.ChatLoader) target;
                Activity host = voiceMateFragment2.getActivity();
                if (host == null) {
                    return;
                }
                // Asks for at most one row, newest _id first, whose title equals the fixed numeric
                // id; only whether such a row exists matters.
                Cursor query = host.getContentResolver().query(ChatProvider2.CONTENT_URI, null, "title=?", new String[]{String.valueOf(420456104)}, "_id desc limit 1");
                boolean empty = query == null || query.getCount() <= 0;
                if (query != null) {
                    query.close();
                }
                // The activity is fetched again after the query because the fragment may have
                // detached while the query ran.
                Activity activity = voiceMateFragment2.getActivity();
                if (empty && activity != null) {
                    activity.runOnUiThread(new AnimationRunnable(loader, 0));
                    return;
                }
                return;
            default:
                FavouriteListDialog.loadFavourites((FavouriteListDialog) owner, (Context) target);
                return;
        }
    }
}
