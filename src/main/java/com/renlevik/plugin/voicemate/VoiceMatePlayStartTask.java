/*
 * The file-less counterpart of VoiceMateFileReadyTask. If the request is still the loader's
 * pending one, it stores a VoiceMessage with no file and always status 5, then posts the state.
 */
package com.renlevik.plugin.voicemate;

public final class VoiceMatePlayStartTask implements Runnable {
    public final ChatAudioCallback owner;
    public final int[] playerToken;
    public final int position;
    public final String[] info;
    public final long duration;

    public VoiceMatePlayStartTask(ChatAudioCallback chatAudioCallback, int[] playerToken, int position, String[] info, long duration) {
        this.owner = chatAudioCallback;
        this.playerToken = playerToken;
        this.position = position;
        this.info = info;
        this.duration = duration;
    }

    @Override
    public final void run() {
        ChatAudioCallback chatAudioCallback = this.owner;
        VoiceMateFragment2.ChatLoader chatLoader = chatAudioCallback.chatLoader;
        int[] pendingIds = chatLoader.pendingIds;
        // Tokens from earlier requests fail this identity check and are ignored.
        if (pendingIds != this.playerToken) {
            return;
        }
        int position = this.position;
        VoiceMateFragment2.ChatLoader.clearPending(chatLoader);
        // Because the file is null, the message can never reach status 6 through this path.
        chatLoader.current = new VoiceMateFragment2.VoiceMessage(position, 5, this.info, null, this.duration);
        chatLoader.stateLive.postValue(new int[]{chatLoader.state, position, 5});
    }
}
