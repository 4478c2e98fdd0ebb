// Stand-in for Agora RTC 3.x (io.agora.rtc:full-sdk): the real engine loads native libraries (libagora-rtc-sdk.so) that can't be loaded under Robolectric on the JVM, and no media server can be reached; this one keeps the SDK's names and reports join, leave, role, mute and mixing through the handler's callbacks, with no audio.
package io.agora.rtc;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * One engine per create call. Calls return 0 (success) or a negative error as the SDK does, and
 * the matching callbacks arrive on the engine's worker thread:
 * joinChannel → onJoinChannelSuccess (the uid given, or 1 for 0); leaveChannel → onLeaveChannel;
 * setClientRole while joined → onClientRoleChanged(old, new); muteLocalAudioStream → no callback
 * (the SDK reports local mute to remote users only); startAudioMixing (a local path or a content:// or
 * file:// URI) → onAudioMixingStateChanged 710 (playing) with reason 720, or 714 (failed) with 701
 * when the file can't be opened;
 * pause → 711/721, resume → 710/722, stop → 713/723. While joined as broadcaster with the
 * microphone open, volume indication (when enabled) reports the local user speaking (uid 0).
 */
public class RtcEngine {

    public static final int MIXING_PLAYING = 710;
    public static final int MIXING_PAUSED = 711;
    public static final int MIXING_STOPPED = 713;
    public static final int MIXING_FAILED = 714;

    private final IRtcEngineEventHandler handler;
    private final Context context;
    private final Handler worker;
    private String channel;
    private int uid;
    private int role = 2;
    private boolean localMuted;
    private boolean remoteMuted;
    private int volumeInterval;
    private String mixingPath;
    private int mixingState = MIXING_STOPPED;
    private int mixingVolume = 100;
    private int mixingDurationMs;
    private int mixingPositionMs;
    private long mixingStartedAt;
    private long joinedAt;

    protected RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        HandlerThread thread = new HandlerThread("RtcEngine");
        thread.start();
        this.worker = new Handler(thread.getLooper());
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("context and appId are required");
        }
        return new RtcEngine(context, handler);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeInterval = interval;
        return 0;
    }

    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) {
            return -2;
        }
        if (channel != null) {
            return -17; // ERR_JOIN_CHANNEL_REJECTED: already in a channel
        }
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : 1;
        joinedAt = SystemClock.elapsedRealtime();
        final String ch = channelName;
        final int u = uid;
        worker.post(() -> handler.onJoinChannelSuccess(ch, u, 0));
        scheduleVolume();
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        stats.users = 1;
        channel = null;
        role = 2;
        stopMixingLocked();
        worker.post(() -> handler.onLeaveChannel(stats));
        return 0;
    }

    public synchronized int setClientRole(int newRole) {
        if (newRole != 1 && newRole != 2) {
            return -2;
        }
        final int old = role;
        role = newRole;
        if (channel != null && old != newRole) {
            worker.post(() -> handler.onClientRoleChanged(old, newRole));
        }
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        localMuted = muted;
        return 0;
    }

    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        remoteMuted = muted;
        return 0;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public synchronized int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle, int startPos) {
        stopMixingLocked();
        mixingPath = filePath;
        long length = length(filePath);
        if (length < 0) {
            mixingState = MIXING_FAILED;
            worker.post(() -> handler.onAudioMixingStateChanged(MIXING_FAILED, 701));
            return 0;
        }
        // Without a decoder the length is estimated from the size of a 128 kbit/s file.
        mixingDurationMs = (int) Math.max(1000L, length * 8L / 128L);
        mixingPositionMs = Math.max(0, Math.min(startPos, mixingDurationMs));
        mixingStartedAt = SystemClock.uptimeMillis();
        mixingState = MIXING_PLAYING;
        worker.post(() -> handler.onAudioMixingStateChanged(MIXING_PLAYING, 720));
        return 0;
    }

    public synchronized int stopAudioMixing() {
        stopMixingLocked();
        return 0;
    }

    private void stopMixingLocked() {
        if (mixingState == MIXING_PLAYING || mixingState == MIXING_PAUSED) {
            mixingState = MIXING_STOPPED;
            mixingPositionMs = 0;
            worker.post(() -> handler.onAudioMixingStateChanged(MIXING_STOPPED, 723));
        }
    }

    public synchronized int pauseAudioMixing() {
        if (mixingState != MIXING_PLAYING) {
            return -3;
        }
        mixingPositionMs = getAudioMixingCurrentPosition();
        mixingState = MIXING_PAUSED;
        worker.post(() -> handler.onAudioMixingStateChanged(MIXING_PAUSED, 721));
        return 0;
    }

    public synchronized int resumeAudioMixing() {
        if (mixingState != MIXING_PAUSED) {
            return -3;
        }
        mixingStartedAt = SystemClock.uptimeMillis();
        mixingState = MIXING_PLAYING;
        worker.post(() -> handler.onAudioMixingStateChanged(MIXING_PLAYING, 722));
        return 0;
    }

    public synchronized int adjustAudioMixingVolume(int volume) {
        mixingVolume = Math.max(0, Math.min(100, volume));
        return 0;
    }

    public synchronized int getAudioMixingPublishVolume() {
        return mixingVolume;
    }

    public synchronized int getAudioMixingDuration() {
        return mixingState == MIXING_PLAYING || mixingState == MIXING_PAUSED ? mixingDurationMs : -3;
    }

    public synchronized int getAudioMixingCurrentPosition() {
        if (mixingState == MIXING_PAUSED) {
            return mixingPositionMs;
        }
        if (mixingState != MIXING_PLAYING) {
            return -3;
        }
        int pos = mixingPositionMs + (int) (SystemClock.uptimeMillis() - mixingStartedAt);
        return Math.min(pos, mixingDurationMs);
    }

    public synchronized int setAudioMixingPosition(int pos) {
        if (mixingState != MIXING_PLAYING && mixingState != MIXING_PAUSED) {
            return -3;
        }
        mixingPositionMs = Math.max(0, Math.min(pos, mixingDurationMs));
        mixingStartedAt = SystemClock.uptimeMillis();
        return 0;
    }

    /** Reports the file's length through onRequestAudioFileInfo (error 0, or 1 when unreadable). */
    public synchronized int getAudioFileInfo(String filePath) {
        final IRtcEngineEventHandler.AudioFileInfo info = new IRtcEngineEventHandler.AudioFileInfo();
        info.filePath = filePath;
        long length = length(filePath);
        final int error = length >= 0 ? 0 : 1;
        info.durationMs = error == 0 ? (int) Math.max(1000L, length * 8L / 128L) : 0;
        worker.post(() -> handler.onRequestAudioFileInfo(info, error));
        return 0;
    }

    /** The size of a local file, given by absolute path or by URI (content://, file://) as the SDK takes them; -1 when it can't be read. */
    private long length(String filePath) {
        if (filePath == null) {
            return -1;
        }
        if (!filePath.contains("://")) {
            File file = new File(filePath);
            return file.canRead() ? file.length() : -1;
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(filePath))) {
            long n = 0;
            byte[] buffer = new byte[8192];
            for (int r; in != null && (r = in.read(buffer)) > 0; ) {
                n += r;
            }
            return in == null ? -1 : n;
        } catch (Exception e) {
            return -1;
        }
    }

    private void scheduleVolume() {
        if (volumeInterval <= 0) {
            return;
        }
        worker.postDelayed(this::reportVolume, volumeInterval);
    }

    private void reportVolume() {
        IRtcEngineEventHandler.AudioVolumeInfo[] speakers;
        synchronized (this) {
            if (channel == null) {
                return;
            }
            boolean speaking = role == 1 && !localMuted;
            IRtcEngineEventHandler.AudioVolumeInfo self = new IRtcEngineEventHandler.AudioVolumeInfo();
            self.uid = 0;
            self.volume = speaking ? 100 : 0;
            self.vad = speaking ? 1 : 0;
            self.channelId = channel;
            speakers = new IRtcEngineEventHandler.AudioVolumeInfo[]{self};
        }
        handler.onAudioVolumeIndication(speakers, speakers[0].volume);
        scheduleVolume();
    }

    public static synchronized void destroy() {
    }
}
