package com.renlevik.plugin.voicemate;

import android.os.Handler;

import java.io.File;

/**
 * Result callback for an audio file request. Both outcomes are posted to the loader's handler, so
 * loader state changes on that handler's thread.
 */
final class VoiceMateCallback implements v3.g_2<File> {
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
    public final void a(f3.s_2 error) {
        // On error, the message is still published, as text only.
        this.owner.handler.post(new TextVoiceTask(this, this.position, this.text, this.artist, this.album, this.duration, this.flag));
    }

    @Override
    public final boolean c(Object response) {
        File file = (File) response;
        Handler handler = this.owner.handler;
        handler.post(new DownloadedFileTask(this, file, this.position, this.text, this.artist, this.album, this.duration, this.flag));
        // Returns false in every case, after posting.
        return false;
    }
}
