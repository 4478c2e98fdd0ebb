/*
 * Wraps a single voice RTC engine for the app: a lazily created singleton that configures the
 * engine, joins and leaves channels, and reports speaker, role and mute events to one
 * RoomRtcCallback. Engine events arrive on the inner IRtcEngineEventHandler. Work that changes
 * join or mixing state is posted to a private handler thread so it runs in order, while view
 * updates go through runOnUiThread. The inner AudioMixer plays background music through the
 * engine, keeps its last state, position and source, and publishes state and source through
 * LiveData. initEngine must run first, since the engine-backed methods check for a null engine.
 */
package com.dorraro.voice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;

import java.util.HashMap;

import app.chatroom2.ChatUserInfo;

import app.room.MultiActionTask;
import app.room.RoomActionTask;
import app.room.RoomCodeCheckFunction;
import app.room.UserInfoCache;

public final class RoomRtcManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RoomRtcManager instance;

    /**
     * Receives role, mute and volume events; it may be null, and each use checks for that.
     */
    private RoomRtcCallback callback;

    /**
     * Null until initEngine succeeds; while it is null, most methods do nothing.
     */
    private RtcEngine rtcEngine;

    /**
     * Engine-assigned uid of the local user, set in onJoinChannelSuccess; it stays 0 until a join
     * succeeds.
     */
    private int localUid;

    private final String tag = RoomRtcManager.class.getSimpleName();

    /**
     * Becomes true once joinChannel issues a request, and leaveNow clears it; joinChannel refuses
     * to join while this flag or joined is true.
     */
    public boolean joining = false;

    /**
     * Must be true for setClientRole to reach the engine; leaveNow clears it.
     */
    public boolean joined = false;

    /**
     * Engine callbacks: mixer and join state changes are posted to the manager's handler thread,
     * and seat refreshes go through runOnUiThread.
     */
    private IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public final void onAudioMixingStateChanged(int state, int reason) {
            super.onAudioMixingStateChanged(state, reason);
            RoomRtcManager manager = RoomRtcManager.this;
            AudioMixer mixer = RoomRtcManager.mixerOf(manager);
            // The new state is applied on the handler thread so it stays ordered with other mixer
            // work.
            RoomRtcManager.handlerOf(mixer.getManager()).post(() -> AudioMixer.onMixingStateChanged(mixer, state, reason));
            if (RoomRtcManager.callbackOf(manager) != null) {
                RoomController controller = ((RoomController.RoomRtcCallback) RoomRtcManager.callbackOf(manager)).roomController;
                if (RoomController.getViewOf(controller) != null) {
                    RoomController.getViewOf(controller).getClass();
                }
            }
        }

        @Override
        public final void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            // Only entries with volume above 0 count as speaking; quiet entries are skipped.
            for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                if (info.volume > 0) {
                    int uid = info.uid;
                    RoomRtcManager manager = RoomRtcManager.this;
                    // uid 0 stands for the local user
                    if (uid == 0) {
                        uid = RoomRtcManager.uidOf(manager);
                    }
                    if (RoomRtcManager.callbackOf(manager) != null) {
                        RoomController controller = ((RoomController.RoomRtcCallback) RoomRtcManager.callbackOf(manager)).roomController;
                        if (RoomController.getViewOf(controller) != null) {
                            // The uid is mapped to a room member; with no member or an empty user
                            // id, no refresh happens.
                            ChatUserInfo member = RoomController.findMember(controller, uid);
                            String account;
                            if (member == null) {
                                account = "";
                            } else {
                                account = member.getUserId();
                            }
                            if (!TextUtils.isEmpty(account)) {
                                Activity activity = (BaseChatRoomActivity) RoomController.getViewOf(controller);
                                // The seat refresh touches views, so it runs on the activity's UI
                                // thread.
                                activity.runOnUiThread(() -> BaseChatRoomActivity.refreshSeatUser((BaseChatRoomActivity) activity, account));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public final void onClientRoleChanged(int oldRole, int newRole) {
            super.onClientRoleChanged(oldRole, newRole);
            RoomRtcManager manager = RoomRtcManager.this;
            RoomRtcManager.log(manager);
            String.format("onClientRoleChanged %d %d", Integer.valueOf(oldRole), Integer.valueOf(newRole));
            if (RoomRtcManager.callbackOf(manager) != null) {
                // Role 1 is treated as broadcaster, as in setClientRole: the local uid is reported
                // with mute true, role 2 reports false, and any other role sends nothing.
                if (newRole == 1) {
                    RoomRtcCallback rtcCallback = RoomRtcManager.callbackOf(manager);
                    int uid = RoomRtcManager.uidOf(manager);
                    rtcCallback.onMuteChanged(uid, true);
                } else if (newRole == 2) {
                    RoomRtcCallback rtcCallback = RoomRtcManager.callbackOf(manager);
                    int uid = RoomRtcManager.uidOf(manager);
                    rtcCallback.onMuteChanged(uid, false);
                }
            }
        }

        @Override
        public final void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            RoomRtcManager manager = RoomRtcManager.this;
            RoomRtcManager.log(manager);
            String.format("onJoinChannelSuccess %s %d", channel, Integer.valueOf(uid));
            // Stored before the follow-up is posted, so later lookups of the local uid, such as
            // uid 0 in volume reports, resolve to it.
            RoomRtcManager.setLocalUid(manager, uid);
            RoomRtcManager.handlerOf(manager).post(new RoomUpdateTask(1, new RtcOwnerHolder(manager), channel));
        }

        @Override
        public final void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
            super.onLeaveChannel(stats);
            RoomRtcManager.handlerOf(RoomRtcManager.this).post(new RoomTimeoutTask(new RtcOwnerHolder(RoomRtcManager.this), 1));
        }

        @Override
        public final void onLocalUserRegistered(int uid, String userAccount) {
            super.onLocalUserRegistered(uid, userAccount);
            RoomRtcManager.log(RoomRtcManager.this);
            String.format("on local user registerd %s %d", userAccount, Integer.valueOf(uid));
        }

        @Override
        public final void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
        }

        @Override
        public final void onRequestAudioFileInfo(IRtcEngineEventHandler.AudioFileInfo info, int error) {
            super.onRequestAudioFileInfo(info, error);
            AudioMixer mixer = RoomRtcManager.mixerOf(RoomRtcManager.this);
            // The file info and error code are handed to the mixer through a task on the handler
            // thread.
            RoomRtcManager.handlerOf(mixer.getManager()).post(new MultiActionTask(mixer, error, 2, info));
        }

        @Override
        public final void onUserInfoUpdated(int uid, UserInfo userInfo) {
            super.onUserInfoUpdated(uid, userInfo);
            RoomRtcManager.log(RoomRtcManager.this);
            String.format("onUserUpdated %s", uid + ":" + userInfo.userAccount);
        }

        @Override
        public final void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            RoomRtcManager manager = RoomRtcManager.this;
            RoomRtcManager.log(manager);
            String.format("onUserJoined %d", Integer.valueOf(uid));
            if (RoomRtcManager.callbackOf(manager) != null) {
                // A remote user who joins is reported with mute true; onUserOffline reports the
                // same uid with false.
                RoomRtcManager.callbackOf(manager).onMuteChanged(uid, true);
            }
        }

        @Override
        public final void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
            RoomRtcManager manager = RoomRtcManager.this;
            RoomRtcManager.log(manager);
            String.format("onUserMuteAudio %d %b", Integer.valueOf(uid), Boolean.valueOf(muted));
            if (RoomRtcManager.callbackOf(manager) != null) {
                // Remote mute changes go to onVolumeChanged, not onMuteChanged.
                RoomRtcManager.callbackOf(manager).onVolumeChanged(uid, muted);
            }
        }

        @Override
        public final void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            RoomRtcManager manager = RoomRtcManager.this;
            RoomRtcManager.log(manager);
            String.format("onUserOffline %d", Integer.valueOf(uid));
            if (RoomRtcManager.callbackOf(manager) != null) {
                RoomRtcManager.callbackOf(manager).onMuteChanged(uid, false);
            }
        }
    };

    private Context context;

    private final Handler handler;

    private final AudioMixer audioMixer;

    private RoomRtcManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity passed in
        // by the caller.
        this.context = context.getApplicationContext();
        // A dedicated looper thread runs join, leave and mixer work one task at a time, in posting
        // order.
        HandlerThread handlerThread = new HandlerThread("RoomRtcHandler");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.audioMixer = new AudioMixer();
    }

    /**
     * Leaves at once on the calling thread instead of going through the handler. The switch to
     * role 2 comes first because setClientRole only acts while joined is still true; then both
     * flags are cleared, music stops while saving its position, and the engine leaves the channel.
     */
    public static void leaveNow(RoomRtcManager manager) {
        if (manager.rtcEngine != null) {
            manager.setClientRole(2);
            RoomRtcCallback rtcCallback = manager.callback;
            if (rtcCallback != null) {
                // The uid reported here comes from UserInfoCache.avatarVersion narrowed to int,
                // not from localUid.
                int uid = (int) UserInfoCache.avatarVersion;
                rtcCallback.onMuteChanged(uid, false);
            }
            manager.joined = false;
            manager.joining = false;
            manager.audioMixer.stopMixing();
            manager.rtcEngine.leaveChannel();
        }
    }

    static void log(RoomRtcManager RoomRtcManager) {
        String tag = RoomRtcManager.tag;
    }

    static RoomRtcManager.AudioMixer mixerOf(RoomRtcManager RoomRtcManager) {
        return RoomRtcManager.audioMixer;
    }

    static RoomRtcManager.RoomRtcCallback callbackOf(RoomRtcManager RoomRtcManager) {
        return RoomRtcManager.callback;
    }

    static RtcEngine engineOf(RoomRtcManager RoomRtcManager) {
        return RoomRtcManager.rtcEngine;
    }

    static int uidOf(RoomRtcManager RoomRtcManager) {
        return RoomRtcManager.localUid;
    }

    static Handler handlerOf(RoomRtcManager RoomRtcManager) {
        return RoomRtcManager.handler;
    }

    static void setLocalUid(RoomRtcManager RoomRtcManager, int uid) {
        RoomRtcManager.localUid = uid;
    }

    /**
     * Double-checked creation: only the first caller's context is used, and later contexts are
     * ignored.
     */
    public static RoomRtcManager getInstance(Context context) {
        if(instance == null) {
            synchronized(RoomRtcManager.class) {
                if(instance == null) {
         instance = new RoomRtcManager(context);
                }
            }
        }
        return instance;
    }

    public final RoomRtcManager.AudioMixer getMixer() {
        return this.audioMixer;
    }

    /**
     * Creates the engine once; if creation throws, the trace is printed and rtcEngine stays null,
     * so the configuration below is skipped. When an engine exists, the profile, audio profile and
     * volume-report settings are applied on every call, even if the engine already existed.
     */
    public final void initEngine() {
        if(this.rtcEngine == null) {
            try {
                this.rtcEngine = RtcEngine.create(this.context, "YOUR_AGORA_APP_ID", this.eventHandler);
            } catch(Exception exception) {
                Exception exception0 = exception;
                exception0.printStackTrace();
            }
        }
        RtcEngine rtcEngine0 = this.rtcEngine;
        if(rtcEngine0 != null) {
            rtcEngine0.setChannelProfile(1);
            this.rtcEngine.setAudioProfile(4, 8);
            // Volume reports every 500 ms with smoothing 3 are what drive onAudioVolumeIndication.
            this.rtcEngine.enableAudioVolumeIndication(500, 3, false);
        }
    }

    public final void joinChannel(int uid, String channel, String token) {
        RoomRtcManager manager = this;
        // The check and the join both run on the handler thread, so two quick calls cannot both
        // join: the second one sees joining already true.
        this.handler.post(() -> {
            RtcEngine engine = manager.rtcEngine;
            if (engine != null && !manager.joined && !manager.joining) {
                engine.joinChannel(token, channel, null, uid);
                manager.joining = true;
            }
        });
    }

    public final void leaveChannel() {
        // With neither flag set there is nothing to leave and no task is posted; the leave itself
        // runs on the handler thread.
        if(this.joined || this.joining) {
         RoomActionRunnable RoomActionRunnable = new RoomActionRunnable(this, 3);
         this.handler.post(((Runnable)RoomActionRunnable));
        }
    }

    public final void muteAllRemoteAudio(boolean turn) {
        if(this.rtcEngine != null) {
            this.rtcEngine.muteAllRemoteAudioStreams(turn);
        }
    }

    public final void muteLocalAudio(boolean turn) {
        if(this.rtcEngine != null) {
            this.rtcEngine.muteLocalAudioStream(turn);
            RoomRtcManager.AudioMixer audioMixer = this.audioMixer;
            // The mixer hears of the change on the handler thread, where onLocalMuteChanged may
            // post a start or stop notice.
            RoomRtcManager.handlerOf(audioMixer.getManager()).post(() -> AudioMixer.onLocalMuteChanged(audioMixer, turn));
        }
        // The callback is told even when no engine exists, using localUid, which is 0 before any
        // join.
        RoomRtcManager.RoomRtcCallback RoomRtcCallback = this.callback;
        if(RoomRtcCallback != null) {
         int i = this.localUid;
            RoomRtcCallback.onVolumeChanged(i, turn);
        }
    }

    public final void setClientRole(int role) {
        RtcEngine rtcEngine = this.rtcEngine;
        // Ignored until joined is true, so a role change before the join completes is lost.
        if (rtcEngine != null && this.joined){
            rtcEngine.setClientRole(role);
            // Only role 1 counts as broadcaster for the mixer: becoming broadcaster replays saved
            // music, and any other role stops it.
            boolean isBroadcaster = role == 1;
            RoomRtcManager.AudioMixer audioMixer = this.audioMixer;
            audioMixer.getManager().handler.post(() -> AudioMixer.onMixingFocusChanged(audioMixer, isBroadcaster));
        }
    }

    public final void setCallback(RoomRtcManager.RoomRtcCallback callback) {
        this.callback = callback;
    }

    public final void playMusic(String name, String path) {
        if(this.rtcEngine != null) {
            // Always starts from position 0.
            this.audioMixer.play(0, name, path);
        }
    }

    public final void stopMusic() {
        if(this.rtcEngine != null) {
            // Unlike stopMixing, this clears the source and the saved position entirely.
            this.audioMixer.release();
        }
    }

    /**
     * Tracks and drives background music mixed into the channel. Public methods post their work to
     * the manager's handler thread, as do the engine callbacks. mixingState holds the last state
     * and reason pair: states 710 and 711 count as playing, and 710 alone means the engine
     * position is live. position holds the saved offset in ms while the mixer is not live.
     */
    public final class AudioMixer {

        /**
         * Publishes each new state and reason pair; a fresh array is assigned every time, so a
         * value already posted is never altered.
         */
        public final androidx.lifecycle.MutableLiveData<int[]> stateLiveData = new androidx.lifecycle.MutableLiveData<>();

        /**
         * Publishes the playing source's name and its duration as text each time state 710 is
         * reached.
         */
        public final androidx.lifecycle.MutableLiveData<String[]> sourceLiveData = new androidx.lifecycle.MutableLiveData<>();

        /**
         * Guards against starts in quick succession: cleared when a start is issued and set again
         * by onStartReady.
         */
        private boolean readyToStart = true;

        /**
         * Name, path and start-position text of the source last started; null after stopAndReset.
         */
        private String[] currentSource = null;

        /**
         * Latest source requested while a start was still settling; an earlier pending request is
         * overwritten.
         */
        private String[] pendingSource = null;

        private int[] mixingState = {713, 724};

        /**
         * -1 means no volume has been chosen, so nothing is re-applied when playback starts.
         */
        private int volume = -1;

        private int position = 0;

        /**
         * startTime is the uptime at which offset 0 would have played, so the live position is now
         * minus startTime; lastPositionTime is when that pair was last synced.
         */
        private long startTime = -1L;

        private long lastPositionTime = -1L;

        /**
         * Set to the local mute flag in onLocalMuteChanged and cleared on becoming broadcaster.
         */
        public boolean inForeground = false;

        /**
         * True while the engine is not mixing; starts true because nothing plays yet.
         */
        private boolean stopped = true;

        private boolean paused = false;

        /**
         * Remembers whether the state was 710 when local audio was muted, so unmuting in state 711
         * can post a stop notice.
         */
        private boolean playingBeforeBackground = false;

        /**
         * Duration in ms per file path, filled only from successful audio file info results.
         */
        private final HashMap<String, Integer> fileDurations = new HashMap<>();

        public AudioMixer() {
            // An initial state pair is posted so observers receive a value right away.
            this.stateLiveData.postValue(this.mixingState);
            androidx.lifecycle.Transformations.map(this.stateLiveData, new RoomCodeCheckFunction());
        }

        public static void onLocalMuteChanged(AudioMixer audioMixer, boolean muted) {
            if (RoomRtcManager.engineOf(audioMixer.getManager()) != null) {
                audioMixer.inForeground = muted;
                if (muted) {
                    // Muting while in state 710 remembers that music was playing and posts a start
                    // notice; muting in any other state clears the flag.
                    if (audioMixer.mixingState[0] == 710) {
                        audioMixer.playingBeforeBackground = true;
                        audioMixer.notifyStarted();
                    } else {
                        audioMixer.playingBeforeBackground = false;
                    }
                } else if (audioMixer.mixingState[0] == 711 && audioMixer.playingBeforeBackground) {
                    audioMixer.notifyStopped();
                }
            }
        }

        public static void stopAndReset(AudioMixer audioMixer) {
            RoomRtcManager RtcManager = audioMixer.getManager();
            if (RoomRtcManager.engineOf(RtcManager) != null) {
                // Clears both sources and the saved position, so a later resumeMixing has nothing
                // to replay.
                audioMixer.currentSource = null;
                audioMixer.pendingSource = null;
                audioMixer.position = 0;
                int[] state = audioMixer.mixingState = new int[] {713, 724};
                audioMixer.stateLiveData.postValue(state);
                RoomRtcManager.engineOf(RtcManager).stopAudioMixing();
                audioMixer.stopped = true;
            }
        }

        public static void pauseMixing(AudioMixer audioMixer) {
            audioMixer.paused = true;
            // The position is read before pausing, while mixingState still shows the earlier state
            // and getPosition can still read live time.
            audioMixer.position = audioMixer.getPosition();
            RoomRtcManager.engineOf(audioMixer.getManager()).pauseAudioMixing();
        }

        /**
         * Reopens the start gate and plays any request saved meanwhile; pending[2] is the start
         * position as text, built by play, so a request with 1500 there restarts at 1500 ms.
         */
        public static void onStartReady(AudioMixer audioMixer) {
            audioMixer.readyToStart = true;
            String[] pending = audioMixer.pendingSource;
            if (pending != null) {
                audioMixer.pendingSource = null;
                String name = pending[0];
                String path = pending[1];
                audioMixer.play(Integer.parseInt(pending[2]), name, path);
            }
        }

        public static void onMixingStateChanged(AudioMixer audioMixer, int state, int reason) {
            // stopped follows the new state, so only 710 or 711 leave it false.
            audioMixer.mixingState = new int[] {state, reason};
            audioMixer.stopped = !audioMixer.isPlaying();
            audioMixer.stateLiveData.postValue(audioMixer.mixingState);
            if (state == 710) {
                RoomRtcManager RtcManager = audioMixer.getManager();
                // A volume chosen earlier (not -1) is applied again each time playback reaches
                // state 710.
                if (RoomRtcManager.engineOf(RtcManager) != null && audioMixer.volume >= 0) {
                    RoomRtcManager.engineOf(RtcManager).adjustAudioMixingVolume(audioMixer.volume);
                }
                androidx.lifecycle.MutableLiveData<String[]> source = audioMixer.sourceLiveData;
                String[] info = new String[2];
                String[] current = audioMixer.currentSource;
                // An empty name is published when no current source is known.
                info[0] = current != null && current.length != 0 ? current[0] : "";
                info[1] = String.valueOf(RoomRtcManager.engineOf(RtcManager).getAudioMixingDuration());
                source.postValue(info);
            }
        }

        public static void onMixingFocusChanged(AudioMixer audioMixer, boolean isBroadcaster) {
            RoomRtcManager RtcManager = audioMixer.getManager();
            if (RoomRtcManager.engineOf(RtcManager) != null) {
                androidx.lifecycle.MutableLiveData<int[]> state = audioMixer.stateLiveData;
                if (isBroadcaster) {
                    audioMixer.inForeground = false;
                    // On becoming broadcaster, the current source is replayed from the saved
                    // position unless paused is set; when paused is set, the mixer stays stopped
                    // and posts the state pair 711, 725.
                    if (audioMixer.currentSource != null && !audioMixer.isPlaying()) {
                        if (!audioMixer.paused) {
                            String[] source = audioMixer.currentSource;
                            String name = source[0];
                            String path = source[1];
                            audioMixer.play(audioMixer.position, name, path);
                        } else {
                            audioMixer.stopped = true;
                            state.postValue(audioMixer.mixingState = new int[] {711, 725});
                        }
                    }
                } else {
                    // On becoming audience, mixing stops and a non-negative position is kept for
                    // later; the 713, 724 pair is posted in this branch whether or not music was
                    // playing.
                    if (!audioMixer.stopped) {
                        int pos = audioMixer.getPosition();
                        if (pos >= 0) {
                            audioMixer.position = pos;
                        }
                        RoomRtcManager.engineOf(RtcManager).stopAudioMixing();
                        audioMixer.stopped = true;
                    }
                    state.postValue(audioMixer.mixingState = new int[] {713, 724});
                }
            }
        }

        public static void resumeMixing(AudioMixer audioMixer) {
            RoomRtcManager RtcManager = audioMixer.getManager();
            if (RoomRtcManager.engineOf(RtcManager) != null) {
                audioMixer.paused = false;
                // When stopped, resuming means restarting from the saved position through play;
                // otherwise the engine resumes in place. With no source nothing starts, though
                // paused is still cleared.
                if (audioMixer.stopped) {
                    String[] source = audioMixer.currentSource;
                    if (source != null) {
                        String name = source[0];
                        String path = source[1];
                        audioMixer.play(audioMixer.position, name, path);
                    }
                } else {
                    RoomRtcManager.engineOf(RtcManager).resumeAudioMixing();
                }
            }
        }

        public static void seekTo(AudioMixer audioMixer, int pos) {
            RoomRtcManager RtcManager = audioMixer.getManager();
            if (RoomRtcManager.engineOf(RtcManager) != null) {
                // While stopped, a seek only updates the saved position, and only if a source
                // exists.
                if (audioMixer.stopped) {
                    if (audioMixer.currentSource != null) {
                        audioMixer.position = pos;
                    }
                } else {
                    // Resyncs the position clock to the seek target: seeking to 30000 at uptime
                    // 200000 gives startTime 170000, so getPosition reports 30300 at uptime 200300
                    // without asking the engine.
                    audioMixer.startTime = (audioMixer.lastPositionTime = SystemClock.uptimeMillis()) - pos;
                    RoomRtcManager.engineOf(RtcManager).setAudioMixingPosition(pos);
                }
            }
        }

        public static void onAudioFileInfo(AudioMixer audioMixer, int error, IRtcEngineEventHandler.AudioFileInfo info) {
            if (error == 0) {
                // Cached by file path; a failed lookup stores nothing.
                audioMixer.fileDurations.put(info.filePath, info.durationMs);
            } else {
                audioMixer.getClass();
            }
        }

        public static void startMixing(AudioMixer audioMixer, String[] source, int startPos) {
            // While an earlier start is still settling, only the newest request is kept, and
            // onStartReady replays it.
            if (audioMixer.readyToStart) {
                RoomRtcManager RtcManager = audioMixer.getManager();
                if (RoomRtcManager.engineOf(RtcManager) != null) {
                    // source[1] is the file path and startPos the offset in ms to begin at.
                    RoomRtcManager.engineOf(RtcManager).startAudioMixing(source[1], false, false, -1, startPos);
                    audioMixer.currentSource = source;
                    audioMixer.readyToStart = false;
                    // readyToStart stays false until onStartReady runs; a task is scheduled on the
                    // handler 800 ms after the start.
                    RoomRtcManager.handlerOf(RtcManager).postDelayed(new RoomTimeoutTask(audioMixer, 2), 800L);
                }
            } else {
                audioMixer.pendingSource = source;
            }
        }

        private RoomRtcManager getManager() {
            return RoomRtcManager.this;
        }

        public final int getPublishVolume() {
            // Returns 0 when no engine exists.
            return RoomRtcManager.engineOf((RoomRtcManager.this)) == null ? 0 : RoomRtcManager.engineOf((RoomRtcManager.this)).getAudioMixingPublishVolume();
        }

        public final int getPosition() {
            // Outside state 710 the saved position is returned. In state 710 it extrapolates from
            // startTime for up to 800 ms after the last sync and then asks the engine again: if
            // the engine said 5000 at uptime 100000, a call at 100300 returns 5300, while one at
            // 101000 queries again and resets startTime.
            int state = this.mixingState[0];
            if(state != 710) return this.position;
            long now = SystemClock.uptimeMillis();
            if(this.startTime >= 0 && now - this.lastPositionTime <= 800) return (int)(now - this.startTime);
            int pos = RoomRtcManager.engineOf((RoomRtcManager.this)).getAudioMixingCurrentPosition();
            // A negative engine position is treated as 0.
            if(pos < 0) pos = 0;
            this.lastPositionTime = now;
            this.startTime = now - pos;
            return pos;
        }

        public final boolean isPlaying() {
            int state = this.mixingState[0];
            // Both 710 and 711 count as playing; every other state, including the initial 713,
            // does not.
            return state == 710 || state == 711;
        }

        public final void notifyStarted() {
            getManager().handler.post(new RoomActionTask(this, 2));
        }

        public final void notifyStopped() {
            getManager().handler.post(new RoomActionRunnable(this, 4));
        }

        /**
         * Stops without forgetting the source: the current position is saved so that resumeMixing
         * or a change to broadcaster can replay from it.
         */
        public final void stopMixing() {
            RoomRtcManager RtcManager = RoomRtcManager.this;
            if (RoomRtcManager.engineOf(RtcManager) == null) {
                return;
            }
            if (!this.stopped) {
                int pos = getPosition();
                if (pos >= 0) {
                    this.position = pos;
                }
                RoomRtcManager.engineOf(RtcManager).stopAudioMixing();
                this.stopped = true;
            }
        }

        public final void notifyPosition(int position) {
            // The seek itself runs on the handler thread through seekTo.
            getManager().handler.post(() -> AudioMixer.seekTo(this, position));
        }

        public final void setVolume(int value) {
            AudioMixer audioMixer = this;
            // The value is kept so it can be applied again on later playback, but only if an
            // engine exists when the task runs.
            getManager().handler.post(() -> {
                        RoomRtcManager RtcManager = audioMixer.getManager();
                        if(RoomRtcManager.engineOf(RtcManager) != null) {
                            audioMixer.volume = value;
                            RoomRtcManager.engineOf(RtcManager).adjustAudioMixingVolume(value);
                        }
            });
        }

        public final void play(int position, String name, String path) {
            // The position travels as text in the third slot so onStartReady can parse it back
            // with Integer.parseInt.
            String[] source = {name, path, String.valueOf(position)};
            getManager().handler.post(new MultiActionTask(this, source, position));
        }

        public final void release() {
            // Full reset on the handler thread, see stopAndReset.
            getManager().handler.post(() -> AudioMixer.stopAndReset(this));
        }
    }

    /**
     * onVolumeChanged receives remote mute changes and local mute toggles, and onMuteChanged
     * receives role changes, remote joins and leaves; the volume-indication and mixing handlers
     * cast this to RoomController.RoomRtcCallback.
     */
    public static interface RoomRtcCallback {
        void onVolumeChanged(int uid, boolean talking);

        void onMuteChanged(int uid, boolean mute);
    }
}
