// Stand-in for Agora RTC 3.x (io.agora.rtc:full-sdk): the real engine loads native libraries (libagora-rtc-sdk.so) that can't be loaded under Robolectric on the JVM; this one keeps the SDK's names and reports the callbacks the app uses.
package io.agora.rtc;

import io.agora.rtc.models.UserInfo;

/**
 * The engine's callbacks. Every method does nothing by default; the app overrides those it needs.
 * The stand-in RtcEngine calls them on its own worker thread, as the real engine calls them on its
 * threads.
 */
public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
        public String channelId;
    }

    public static class RtcStats {
        public int totalDuration;
        public int users;
    }

    public static class AudioFileInfo {
        public String filePath;
        public int durationMs;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}

    public void onLeaveChannel(RtcStats stats) {}

    public void onClientRoleChanged(int oldRole, int newRole) {}

    public void onUserJoined(int uid, int elapsed) {}

    public void onUserOffline(int uid, int reason) {}

    public void onUserMuteAudio(int uid, boolean muted) {}

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}

    public void onAudioMixingStateChanged(int state, int reason) {}

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {}

    public void onLocalUserRegistered(int uid, String userAccount) {}

    public void onUserInfoUpdated(int uid, UserInfo userInfo) {}

    public void onRequestAudioFileInfo(AudioFileInfo info, int error) {}
}
