/*
 * VoiceMateCallback posts this task to the ChatLoader's handler when Glide delivers the audio
 * file. The task turns the download into the loader's current VoiceMessage, copies the requested
 * autoPlay flag, marks the message played and publishes the new state. The status depends on
 * whether a usable file arrived.
 */
package com.renlevik.plugin.voicemate;

import java.io.File;

public final class DownloadedFileTask implements Runnable {
    public final VoiceMateCallback owner;
    public final File file;
    public final int position;
    public final String title;
    public final String artist;
    public final String album;
    public final long duration;
    public final boolean flag;

    public DownloadedFileTask(VoiceMateCallback voiceMateCallback, File file, int position, String title, String artist, String album, long duration, boolean flag) {
        this.owner = voiceMateCallback;
        this.file = file;
        this.position = position;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.flag = flag;
    }

    @Override
    public final void run() {
        VoiceMateCallback voiceMateCallback = this.owner;
        VoiceMateFragment2.ChatLoader chatLoader = voiceMateCallback.owner;
        // The task acts only while pendingIds is null. If it is non-null, this result is discarded
        // and the loader keeps its current message.
        if (chatLoader.pendingIds == null) {
            int position = this.position;
            File file = this.file;
            VoiceMateFragment2.ChatLoader.clearPending(chatLoader);
            // A missing or zero-length file gives status 5, and a non-empty file gives 6. For
            // example, a 0-byte download yields 5.
            int userStatus = (file == null || file.length() <= 0) ? 5 : 6;
            chatLoader.current = new VoiceMateFragment2.VoiceMessage(position, userStatus, new String[]{this.title, this.artist, this.album}, file, this.duration);
            VoiceMateFragment2.VoiceMessage message = chatLoader.current;
            message.autoPlay = this.flag;
            message.played = true;
            // State, position and status are posted as one array, such as {state, 3, 6}, which
            // observers of stateLive read by index.
            chatLoader.stateLive.postValue(new int[]{chatLoader.state, position, userStatus});
        }
    }
}
