/*
 * Runs when ChatAudioCallback has a result file. The file becomes the ChatLoader's current
 * VoiceMessage only if the request that produced it is still the pending one. The new state is
 * then posted to stateLive.
 */
package com.renlevik.plugin.voicemate;

import java.io.File;

public final class VoiceMateFileReadyTask implements Runnable {
    public final ChatAudioCallback owner;
    public final int[] playerToken;
    public final File file;
    public final int position;
    public final String[] info;
    public final long duration;

    public VoiceMateFileReadyTask(ChatAudioCallback chatAudioCallback, int[] playerToken, File file, int position, String[] info, long duration) {
        this.owner = chatAudioCallback;
        this.playerToken = playerToken;
        this.file = file;
        this.position = position;
        this.info = info;
        this.duration = duration;
    }

    @Override
    public final void run() {
        ChatAudioCallback chatAudioCallback = this.owner;
        VoiceMateFragment2.ChatLoader chatLoader = chatAudioCallback.chatLoader;
        int[] pendingIds = chatLoader.pendingIds;
        // This is an identity check on the int[] token. Once pendingIds has been replaced or
        // cleared, results from older requests are dropped.
        if (pendingIds != this.playerToken) {
            return;
        }
        int position = this.position;
        File file = this.file;
        VoiceMateFragment2.ChatLoader.clearPending(chatLoader);
        // The rule matches DownloadedFileTask: no file or an empty one gives 5, otherwise 6.
        // Unlike that task, this one does not set autoPlay or played.
        int userStatus = (file == null || file.length() <= 0) ? 5 : 6;
        chatLoader.current = new VoiceMateFragment2.VoiceMessage(position, userStatus, this.info, file, this.duration);
        chatLoader.stateLive.postValue(new int[]{chatLoader.state, position, userStatus});
    }
}
