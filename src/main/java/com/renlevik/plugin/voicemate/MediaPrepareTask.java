/*
 * Loads a downloaded favourite's file into the PlaybackController's MediaPlayer, but only while
 * that favourite is still the controller's current item. On success it sets playState to 2, starts
 * asynchronous preparation and posts the state; PlaybackPreparedListener takes over once
 * preparation finishes. An IOException or IllegalStateException from reset, setDataSource or
 * prepareAsync sets playState to 4, clears currentItem and posts that state instead.
 */
package com.renlevik.plugin.voicemate;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

public final class MediaPrepareTask implements Runnable {
    public final FavouriteListDialog.PlaybackController.DownloadCallback owner;
    public final FavouriteListDialog.FavouriteItem callback;
    public final File file;

    public MediaPrepareTask(FavouriteListDialog.PlaybackController.DownloadCallback downloadCallback, FavouriteListDialog.FavouriteItem favouriteItem, File file) {
        this.owner = downloadCallback;
        this.callback = favouriteItem;
        this.file = file;
    }

    @Override
    public final void run() {
        File file = this.file;
        FavouriteListDialog.PlaybackController playbackController = this.owner.controller;
        // This is a reference comparison. If currentItem now points to a different object, the
        // downloaded file is ignored.
        if (playbackController.currentItem == this.callback) {
            try {
                playbackController.playState = 2;
                // On a released controller, playState has already become 2 but nothing is posted,
                // so observers do not see the change.
                if (playbackController.released) {
                    return;
                }
                // reset clears any earlier data source, so setDataSource can be called on a player
                // that was used before.
                playbackController.player.reset();
                playbackController.player.setDataSource(playbackController.context, Uri.fromFile(file));
                playbackController.player.prepareAsync();
                playbackController.stateLiveData.postValue(Integer.valueOf(playbackController.playState));
                return;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            playbackController.playState = 4;
            playbackController.currentItem = null;
            playbackController.stateLiveData.postValue(Integer.valueOf(playbackController.playState));
        }
    }
}
