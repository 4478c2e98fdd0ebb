/*
 * Glide listener for a File request that carries one voice message's details. Both outcomes are
 * handed to the ChatLoader's handler: a failure posts a TextVoiceTask, and success posts a
 * DownloadedFileTask that includes the file. Returning false in each case lets Glide go on to
 * notify its target as usual.
 */
package com.renlevik.plugin.voicemate;

import android.os.Handler;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

final class VoiceMateCallback implements RequestListener<File> {
    final int position;
    final String text;
    final String artist;
    final String album;
    final long duration;
    final boolean flag;
    final VoiceMateFragment2.ChatLoader owner;

    VoiceMateCallback(VoiceMateFragment2.ChatLoader chatLoader, int position, String text, String artist, String album, long duration, boolean flag) {
        this.owner = chatLoader;
        this.position = position;
        this.text = text;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.flag = flag;
    }

    @Override
    public final boolean onLoadFailed(GlideException error, Object model, Target<File> target, boolean isFirstResource) {
        this.owner.handler.post(new TextVoiceTask(this, this.position, this.text, this.artist, this.album, this.duration, this.flag));
        return false;
    }

    @Override
    public final boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        Handler handler = this.owner.handler;
        handler.post(new DownloadedFileTask(this, file, this.position, this.text, this.artist, this.album, this.duration, this.flag));
        return false;
    }
}
