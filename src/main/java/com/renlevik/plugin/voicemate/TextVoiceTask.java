/*
 * VoiceMateCallback posts this task when Glide fails to load the audio. It still stores the
 * request as the ChatLoader's current VoiceMessage, with no file and always status 5, copies the
 * autoPlay flag, marks the message played and publishes the state.
 */
package com.renlevik.plugin.voicemate;

public final class TextVoiceTask implements Runnable {
    public final VoiceMateCallback owner;
    public final int position;
    public final String text;
    public final String artist;
    public final String album;
    public final long duration;
    public final boolean flag;

    public TextVoiceTask(VoiceMateCallback voiceMateCallback, int position, String text, String artist, String album, long duration, boolean flag) {
        this.owner = voiceMateCallback;
        this.position = position;
        this.text = text;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.flag = flag;
    }

    @Override
    public final void run() {
        VoiceMateCallback voiceMateCallback = this.owner;
        VoiceMateFragment2.ChatLoader chatLoader = voiceMateCallback.owner;
        // As in DownloadedFileTask, the task does nothing while pendingIds is non-null.
        if (chatLoader.pendingIds == null) {
            int position = this.position;
            VoiceMateFragment2.ChatLoader.clearPending(chatLoader);
            // DownloadedFileTask also picks status 5 for a missing or empty file, so a failed load
            // and an empty download look the same to observers.
            chatLoader.current = new VoiceMateFragment2.VoiceMessage(position, 5, new String[]{this.text, this.artist, this.album}, null, this.duration);
            VoiceMateFragment2.VoiceMessage message = chatLoader.current;
            message.autoPlay = this.flag;
            message.played = true;
            chatLoader.stateLive.postValue(new int[]{chatLoader.state, position, 5});
        }
    }
}
