/*
 * Runs one WebRTC call inside a host activity: it binds two surface renderers, builds
 * peer-connection settings from intent extras, opens the AppRTC room over a WebSocket, starts
 * audio routing and applies saved visual effects. Signalling and peer-connection callbacks arrive
 * on library threads and mostly post numbered task objects to the UI thread; the public static
 * methods are the entry points those tasks and listeners call back into. startPeerConnection runs
 * once the room answers, wires the two sink proxies and the camera, then creates the offer or
 * answer. layoutFor tears everything down in a fixed order and records the call, so attachView
 * must run before any callback, which all null-check peerClient and signalingClient.
 */
package live.aha.ui;

import app.util.AnimHelper;
import app.util.AppUtils;
import app.util.BlurEffect;
import app.util.EffectBase;
import app.util.FaceDetectHelper;
import app.util.NoEffect;

import app.chat.CdnConfig;
import app.chat.UserPrefs;
import app.chat.ui.ConfirmClickListener;
import app.chat.ui.ChatDialogs.MatchHintDialog;
import app.crash.CallbackAdapter;
import app.effect.AvatarCache;
import app.effect.EffectOption;
import app.effect.ItemSnapshot;
import app.effect.JsonMessage;
import app.effect.UserProfile;
import app.listeners.ActionTask;
import app.listeners.ActivityRefreshTask;
import app.listeners.DelayedTask;
import app.listeners.DispatchTask;
import app.listeners.DispatchTask2;
import app.listeners.FlagUpdateListener;
import app.listeners.MatchResponseHandler;
import app.listeners.RunnableTask;
import app.listeners.StateChangeListener;
import app.listeners.TouchForwardListener;
import app.listeners.UserDataCallback;
import app.listeners.VideoFrameSink;
import app.listeners.ViewBackgroundTask;
import app.listeners.ViewTask;
import app.network.call.EndCallRequest;
import app.network.call.EndFriendRequest;
import app.network.call.StartCallTask;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import call.CallHost;
import call.CallView;
import call.ChatPanel;
import call.UpdateCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.CallFragment;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.PercentFrameLayout;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.AHAEglRenderer;
import org.webrtc.AHAGlRectDrawer;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * The helper is its own listener for call-fragment, signalling, peer-connection and click events,
 * so every callback lands in this one object and shares its fields.
 */
public final class VideoChatViewHelper extends CallView implements CallFragment.OnCallEvents, AppRTCClient.SignalingEvents,
        PeerConnectionClient.PeerConnectionEvents, View.OnClickListener {

    private static final String TAG = "VideoChatViewHlpr";

    /**
     * Sink handed to createPeerConnection as its single sink argument; startPeerConnection first
     * points it at localRenderer, and the local-view click retargets it to remoteRenderer, so its
     * feed moves between views without rebuilding the connection.
     */
    private final VideoSinkProxy localSink = new VideoSinkProxy();
    /**
     * Sink placed in the sink list given to createPeerConnection, next to the face-detection sink;
     * it first targets remoteRenderer and the local-view click moves it to localRenderer.
     */
    private final VideoSinkProxy remoteSink = new VideoSinkProxy();
    /**
     * Created in attachView and set back to null by layoutFor, so callbacks arriving after
     * teardown find null and do nothing.
     */
    public PeerConnectionClient peerClient = null;
    /**
     * Created only when this helper actually connects to the room in attachView; stopped and
     * cleared in layoutFor.
     */
    private AppRTCAudioManager audioManager = null;
    /**
     * Both renderers are released only by a finishing layoutFor; a non-finishing one merely drops
     * the references.
     */
    public AHASurfaceViewRenderer localRenderer;
    public AHASurfaceViewRenderer remoteRenderer;
    private PercentFrameLayout localVideoLayout;
    private PercentFrameLayout remoteVideoLayout;
    private WebSocketRTCClient signalingClient;
    private PeerConnectionClient.PeerConnectionParameters peerParams;
    /**
     * Set when the signalling client is created; onIceConnected reports the milliseconds elapsed
     * since then.
     */
    public long callStartTime = 0;
    private EglBase eglBase;
    /**
     * Flipped only while peerClient exists, so onToggleMic returns the old state unchanged after
     * teardown.
     */
    private boolean micEnabled = true;
    /**
     * Set by showErrorAndEnd so only the first error is shown; it also makes onCallStarted abort
     * and makes a finishing layoutFor report RESULT_CANCELED.
     */
    private boolean ended;
    private final Activity activity;
    /**
     * Scaling for the full-screen feed; the 25%-wide overlay always uses SCALE_ASPECT_FIT instead.
     */
    public RendererCommon.ScalingType scalingType;
    /**
     * Null until startPeerConnection stores the room's answer, and reset to null by a
     * non-finishing layoutFor; onLocalDescription defers sending while it is null.
     */
    private AppRTCClient.SignalingParameters signalingParams;
    /**
     * Starts on the speaker; getAudioDevice flips it between speaker and earpiece.
     */
    private AppRTCAudioManager.AudioDevice currentAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
    /**
     * Becomes true at the end of onCallStarted; it enables dragging the overlay and, when false at
     * teardown, marks a friend call as hung up by the receiver.
     */
    private boolean callConnected = false;
    /**
     * Bound to the looper of the thread that builds this helper; delayed tasks from onCallStarted
     * and the hint popups are posted here, and onPeerConnectionClosed clears all of them.
     */
    private final Handler handler = new Handler();
    /**
     * Hint popups shown during the call, kept so dismissPopups can close whatever is still open.
     */
    private final ArrayList<PopupWindow> popups = new ArrayList<>(4);

    /**
     * Overlay position and height in percent, static and so shared by every helper; dragging
     * rewrites left and top, and the constructor recomputes the height.
     */
    private static int overlayLeftPercent = 73;
    private static int overlayTopPercent = 75;
    private static int overlaySizePercent = 25;
    /**
     * Captures the host, the session that owns this call and the shared EGL context; no view or
     * network work happens until attachView.
     */
    public VideoChatViewHelper(Activity activity, Intent intent, CallMatchController chatPanelApp, EglBase eglBase) {

        this.activity = activity;

        callSession = chatPanelApp;

        callType = chatPanelApp.callType;

        sessionActive = false;
        signalingParams = null;
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

        this.intent = intent;
        isCaptureToTexture();

        this.eglBase = eglBase;

        // Overlay width is fixed at 25% of the screen width and its height percent is chosen so
        // the box is 3 wide by 4 high: on a 1080 x 1920 screen, 1080 * 25 / 1920 * 4 / 3 = 18.75,
        // truncated to 18, giving 270 x 345 px.
        int[] scwh = AppUtils.getScreenSize(activity);
        // Overlay height in percent of the screen height.
        overlaySizePercent = (int)(scwh[0] * 25.0f / scwh[1] * 4f / 3f);
        // Face detection is set up only on the match screen, and it shares the renderers' EGL
        // context.
        if(activity instanceof MatchFlipActivity) {
            FaceDetectHelper.getInstance().init(activity.getApplicationContext(), this.eglBase.getEglBaseContext());
        }
    }

    /**
     * Must run before any signalling callback, because it creates peerClient and signalingClient
     * and starts the room connection.
     */
    @Override
    public void attachView(View view) {

        // Renderers still set mean a previous view is attached; that call is torn down without
        // finishing the activity before the new view is bound.
        if (localRenderer != null) {
            layoutFor(false);
        }

        containerView = view;

        localRenderer = view.findViewById(R.id.local_video_view);
        remoteRenderer = view.findViewById(R.id.remote_video_view);
        localVideoLayout = view.findViewById(R.id.local_video_layout);
        remoteVideoLayout = view.findViewById(R.id.remote_video_layout);
        localFrame = view.findViewById(R.id.iv_frame_local);
        remoteFrame = view.findViewById(R.id.iv_frame_remote);


        // The blur hint exists only on the match screen; elsewhere it stays null and every later
        // use checks for that.
        if (activity instanceof MatchFlipActivity) {
            blurHintView = view.findViewById(R.id.blur_hint);
            if (null != blurHintView) {
                blurHintView.setVisibility(View.GONE);
            }
        } else {
            blurHintView = null;
        }

        // Swap feeds on pip view click.
        localRenderer.setOnClickListener(this);
        remoteRenderer.setOnClickListener(this);

        // A renderer already initialised by an earlier attach only gets a new frame listener;
        // otherwise it is initialised with event callbacks whose first frame refreshes the effect
        // backgrounds.
        if (localRenderer.isInitialized()) {
            localRenderer.addFrameListener(new CallEventHandler(this), 0.0f);
        } else {
            try {
                localRenderer.init(eglBase.getEglBaseContext(), new AHAGlRectDrawer(),
                        new RendererHolder() {
                            @Override
                            public void onFirstFrameRendered() {
                                // First local frame: reload only the own-side background, with a
                                // completion listener.
                                updateRenderers(VideoChatViewHelper.this, true, false);
                                View r = localRenderer;
                                if (null != r) {
                                    // The posted task receives the holder, and reaches this helper
                                    // through its outer field.
                                    r.post(new ViewUpdateRunnable2(this, 0));
                                }

                            }

                            @Override
                            public void onFrameResolutionChanged(int i, int i1, int i2) {

                            }
                        });
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if (remoteRenderer.isInitialized()) {
            remoteRenderer.addFrameListener(new CallbackAdapter(this), 0.0f);
        } else {
            try {
                remoteRenderer.init(eglBase.getEglBaseContext(), new AHAGlRectDrawer(),
                        new ListenerHolder() {
                            @Override
                            public void onFirstFrameRendered() {
                                updateRenderers(VideoChatViewHelper.this, false, true);
                                View r = remoteRenderer;
                                if (null != r) {
                                    r.post(new UiActionRunnable(this, 0));
                                }
                            }
                            @Override
                            public void onFrameResolutionChanged(int i, int i1, int i2) {
                            }
                        });
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Places the local surface above the remote one, so the small overlay stays visible on top
        // of the full-screen view.
        localRenderer.setZOrderMediaOverlay(true);
        int[] scwh = AppUtils.getScreenSize(activity);
        // The screen size is read once at attach time, so drags are measured against it even if
        // the display size changes later.
        localRenderer.setOnTouchListener(new TouchForwardListener(this, scwh));
        // Always puts the overlay back at its starting 73/75 corner, whatever position was dragged
        // in an earlier call.
        updateLayoutPositions();

        final Intent intent = this.intent;
        final Uri roomUri = intent.getData();
        // Get Intent parameters.
        final String roomId = intent.getStringExtra("org.appspot.apprtc.ROOMID");
        // Data-channel settings exist only when the extra is absent or true; -1 for the retransmit
        // limits and id means the extra was not supplied.
        PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
        if (intent.getBooleanExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", true)) {
            dataChannelParameters = new PeerConnectionClient.DataChannelParameters(
                    intent.getBooleanExtra("org.appspot.apprtc.ORDERED", true),
                    intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", -1),
                    intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS", -1),
                    intent.hasExtra("org.appspot.apprtc.PROTOCOL") ? intent.getStringExtra("org.appspot.apprtc.PROTOCOL") : "",
                    intent.getBooleanExtra("org.appspot.apprtc.NEGOTIATED", false),
                    intent.getIntExtra("org.appspot.apprtc.ID", -1));
        }

        // Missing extras fall back to 0 for size, frame rate and bitrates; onLocalDescription
        // applies a maximum video bitrate only when it is above 0.
        peerParams = new PeerConnectionClient.PeerConnectionParameters(
                intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true),
                false, false,

                intent.getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0),
                intent.getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0),
                intent.getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0),
                intent.getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", 0),
                intent.getStringExtra("org.appspot.apprtc.VIDEOCODEC"),
                intent.getBooleanExtra("org.appspot.apprtc.HWCODEC", true),
                intent.getBooleanExtra("org.appspot.apprtc.FLEXFEC", false),
                intent.getIntExtra("org.appspot.apprtc.AUDIO_BITRATE", 0),
                intent.getStringExtra("org.appspot.apprtc.AUDIOCODEC"),
                intent.getBooleanExtra("org.appspot.apprtc.NOAUDIOPROCESSING", false),
                intent.getBooleanExtra("org.appspot.apprtc.AECDUMP", false),
                intent.getBooleanExtra("org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE",false),
                intent.getBooleanExtra("org.appspot.apprtc.OPENSLES", false),
                intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", false),
                intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", false),
                intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", false),
                intent.getBooleanExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", false),
                intent.getBooleanExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", false),
                dataChannelParameters);

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        // This helper is registered as the peer-connection event listener, and the factory is
        // created before any room signalling begins.
        peerClient =
                new PeerConnectionClient(activity.getApplicationContext(), eglBase, peerParams, null, this);
        peerClient.createPeerConnectionFactory(options);

        // Signalling events from the room client are delivered back to this helper.
        signalingClient = new WebSocketRTCClient(this);
        String connectUrlBase = roomUri.toString();
        roomParams = new AppRTCClient.RoomConnectionParameters(connectUrlBase, roomId, false /*loopback*/);
        // Always bound, even when the room connection below is skipped, and before it starts:
        // startPeerConnection reads the peer id on the signalling thread once the room answers.
        callSession.bindClient(roomId, signalingClient);

        // The client was just created, so this block always runs; the call clock starts here.
        if (signalingClient != null) {
            callStartTime = System.currentTimeMillis();

            // On the flip-match screen several helpers can exist; only the activity's current
            // callController connects and starts audio, and startPeerConnection applies the same
            // check.
            if (!(activity instanceof MatchFlipActivityApp) || ((MatchFlipActivityApp) activity).callController == this) {
                activity.getString(R.string.connecting_to, roomParams.roomUrl);
                signalingClient.connectToRoom(roomParams);

                // Create and audio manager that will take care of audio routing,
                // audio modes, audio device enumeration etc.
                audioManager = AppRTCAudioManager.create(activity);
                activity.runOnUiThread(new ActionTask(this, 1));

                try {
                    // Audio-only calls on the solo calling screen get a CallbackAdapter as the
                    // second listener, every other call a ProximitySensorListener; a
                    // NullPointerException during start is printed and the call goes on.
                    audioManager.start(new CallEventHandler(this),
                            (activity instanceof SoloCallingActivityApp) && !(callSession.isVideo) ?
                                    new CallbackAdapter(this) : new ProximitySensorListener());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        // Re-applies the user's saved effects to the own camera view at attach time.
        ArrayList<EffectOption> effectList = EffectOption.parseList(activity, UserPrefs.getEffectMap(activity));
        int count = effectList.size();
        for(int i = 0; i < count; i++) {
            final EffectOption effectOption = effectList.get(i);
            switch (effectOption.getType()) {
                // Type 1 loads a background image into localFrame; the boolean passed here is
                // callType == 0, whereas applyEffects passes whether the layout is the 25%-wide
                // overlay.
                case 1:
                    effectOption.loadBackground(activity, localFrame, (callType == 0),
                            new LoadCallback() {
                                @Override
                                public void onUpdate(int what, Object obj) {
                                    if (what == 0) {
                                        getActivity(VideoChatViewHelper.this).runOnUiThread(new ViewUpdateRunnable(1,
                                                this, effectOption));
                                    }
                                }
                            });
                    break;
                // Type 0 is a shader applied directly to the local renderer; other types are
                // ignored here.
                case 0:
                    localRenderer.updateShader(effectOption.getEffect());
                    break;
            }
        }
    }

    /**
     * Lays out the views with the local feed either as the dragged overlay or full screen; the
     * remote layout always covers the whole screen. Exceptions, such as fields still null before
     * attachView, are printed and ignored.
     */
    public void applyLayout(boolean fullscreen) {
        try {
            remoteVideoLayout.setPosition(0, 0, 100, 100);
            remoteRenderer.setScalingType(scalingType);

            ViewGroup.LayoutParams lp = localFrame.getLayoutParams();
            // Overlay mode uses the stored static left/top and height, and reloads the own-side
            // background without a listener.
            if (!fullscreen) {
                localVideoLayout.setPosition(overlayLeftPercent, overlayTopPercent, 25, overlaySizePercent);
                localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                lp.width = lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                applyEffects(true, false, false);
            } else {
                // Full-screen mode sizes the background frame to the screen in pixels, using the
                // same scaling as the remote feed.
                localVideoLayout.setPosition(0, 0, 100, 100);
                localRenderer.setScalingType(scalingType);
                int[] scwh = AppUtils.getScreenSize(activity);
                lp.width = scwh[0];
                lp.height = scwh[1];
            }
            localFrame.setLayoutParams(lp);
            localFrame.requestLayout();
            localRenderer.requestLayout();
            remoteRenderer.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Ends the current call and returns its length in seconds, or 0 when it never started. With
     * finish set it also releases renderers and the wake lock, sets the activity result and
     * finishes the activity; otherwise it resets state so another attachView can reuse this
     * helper.
     */
    @Override
    public int layoutFor(boolean finish) {
        activity.runOnUiThread(new ViewTask(this, 0));

        final ChatPanel chatSession = callSession;
        final UserProfile profile = chatSession.currentUser;
        final String peerUserId = (profile == null? null: profile.userId);
        final String peerId = chatSession.getPeerId();
        final int type = callType;
        final Activity activity = this.activity;
        int duration = 0;

        // Without a peer id nothing is reported to the server.
        if (peerId != null) {
            if (chatSession.currentUser != null) {

                final long lastActive = chatSession.lastActive;
                // Seconds since the call started, rounded down plus one: a call started 4,500 ms
                // ago gives 4,500 / 1000 + 1 = 5, so any started call counts at least 1 second.
                if (lastActive > 0) {
                    duration = (int) ((System.currentTimeMillis() - chatSession.lastActive) / 1000 + 1);
                }
                // Non-zero call types send the friend end request on the background executor, with
                // receiverHangup true when the call never reached onCallStarted.
                if (type != 0) {
                    final String friendId = chatSession.getPeerId();
                    final String friendUserId = chatSession.currentUser.userId;
                    final boolean receiverHangup = !callConnected;
                    SessionManager.executor.execute(() -> EndFriendRequest.send(activity, friendId, friendUserId, receiverHangup));
                } else {
                    if (finish) {
                        EndCallRequest.send(activity, peerId, duration, false, false, null);
                    }
                }
            } else {
                // With no known peer profile a match call is still ended on the server, with
                // duration 0.
                if (type == 0 && finish) {
                    EndCallRequest.send(activity, peerId, 0, false, false, null);
                }
            }
        }

        // Only a finishing teardown hides the call, which later makes the error and disconnect
        // callbacks ignore match calls.
        if (finish) {
            visible = false;
        }

        // Teardown order is signalling first, then the peer connection, renderers and audio; each
        // field is nulled so callbacks arriving later become no-ops.
        if (signalingClient != null) {
            signalingClient.disconnectFromRoom();
            signalingClient = null;
        }
        if (peerClient != null) {
            peerClient.close();
            peerClient = null;
        }
        if (localRenderer != null) {
            // Released only when finishing; a non-finishing teardown just drops the references.
            if (finish) {
                localRenderer.release();
            }
            localRenderer = null;
        }
        if (remoteRenderer != null) {
            if (finish) {
                remoteRenderer.release();
            }
            remoteRenderer = null;
        }
        // 停止音频
        if (audioManager != null) {
            try {
                audioManager.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioManager = null;
        }

        // RESULT_OK only when the session had started and no error dialog ended it.
        if (finish) {
            if (sessionActive && !ended) {
                activity.setResult(Activity.RESULT_OK);
            } else {
                activity.setResult(Activity.RESULT_CANCELED);
            }
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    wakeLock = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.finish();
        } else {
            // Clearing these lets the next attachView and startPeerConnection set up a fresh call.
            sessionActive = false;
            signalingParams = null;
            this.roomParams = null;
            peerParams = null;
        }
        // Match calls store a history snapshot unless the peer id is in AvatarCache.ignoredIds;
        // other types store a record with an outcome code.
        if (type == 0) {
            if (chatSession.currentUser != null && !AvatarCache.ignoredIds.contains(peerId)) {
                try {
                    ItemSnapshot item = new ItemSnapshot(chatSession.currentUser, duration);
                    ChatDataHelper.insertMessage(activity.getContentResolver(), item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 本次通话结束
            int outcome;
            // Outcome codes as traced: type 1 with duration 0 gives 7 when the peer declined and 8
            // otherwise, type 1 with a duration gives 2; type 3 gives 4 with a duration and 6
            // without; every other type gives 2.
            if (type == 1) {
                if (duration <= 0) {
                    if (this.hungup) {
                        outcome = 7;
                    } else {
                        outcome = 8;
                    }
                } else {
                    outcome = 2;
                }
            } else if (type == 3) {
                if (duration > 0) {
                    outcome = 4;
                } else {
                    outcome = 6;
                }
            } else {
                outcome = 2;
            }

            // peerUserId was read before currentUser is cleared below, so the record still has the
            // peer's id.
            if (peerUserId != null) {
                ChatDataHelper.saveNoteRecord(activity.getContentResolver(), peerUserId, chatSession.isVideo, outcome, chatSession.uri, duration);
            }
        }

        // Cleared last, because every step above reads the peer profile.
        chatSession.currentUser = null;

        return duration;
    }

    /**
     * Does nothing when no peer is selected; otherwise it finishes the call and the activity, then
     * unbinds the peer and the room client from the session.
     */
    @Override
    public void reset() {
        CallMatchController session = callSession;
        if (session.getPeerId() == null) {
            return;
        }
        layoutFor(true);
        session.selectPeer(null);
        session.bindClient(null, null);
    }

    /**
     * Saves one frame from each renderer as a JPEG and reports each file to the listener; nothing
     * happens unless both renderers exist.
     */
    @Override
    public void setListener(final CallViewListener listener) {
        if (localRenderer != null && remoteRenderer != null) {
            final Activity activity = this.activity;
            // When swapped the renderers exchange names and self flags, so each "ls"/"rs" name and
            // flag stays with the same feed rather than the same view.
            if (swapped) {
                saveFrameSnapshot(activity, remoteRenderer, "ls" + SystemClock.uptimeMillis(), false, listener);
                saveFrameSnapshot(activity, localRenderer, "rs" + SystemClock.uptimeMillis(), true, listener);
            } else {
                saveFrameSnapshot(activity, localRenderer, "ls" + SystemClock.uptimeMillis(), false, listener);
                saveFrameSnapshot(activity, remoteRenderer, "rs" + SystemClock.uptimeMillis(), true, listener);
            }
        }
    }

    /**
     * Applies an effect from the peer (remote true) or chosen by the user (remote false) to the
     * view that currently shows that side, taking the swap into account.
     */
    @Override
    public void bind(boolean remote, EffectOption effect) {
        final Activity activity = this.activity;
        AHASurfaceViewRenderer vo;
        if (remote) {
            // Audio-only calls ignore background effects sent by the peer.
            if (!callSession.isVideo && effect != null && effect.getType() == 1) {
                return;
            }
            if (swapped) {
                vo = localRenderer;
            } else {
                vo = remoteRenderer;
            }
            // Peer effects other than type 2 are kept by type, the newest replacing the older one;
            // applyEffectShader and applyEffects read them later.
            if (effect != null && effect.getType() != 2) {
                if (effectsByType == null) {
                    effectsByType = new HashMap<>();
                }
                effectsByType.put(effect.getType(), effect);
            }
            // While the face-found flag is set, the peer's effect is only stored, not drawn.
            if (FaceDetectHelper.getInstance().isFaceFound()) {
                return;
            }
        } else {
            if (swapped) {
                vo = remoteRenderer;
            } else {
                vo = localRenderer;
            }

            // The user's own effect is sent to the peer as JSON when the room client exists, and
            // saved to preferences even when it is null.
            if (effect != null) {
                final JsonMessage json = effect.toJson();
                if (signalingClient != null) {
                    signalingClient.sendEvent(json);
                }
            }

            // A null effect is saved as well.
            UserPrefs.saveEffect(activity, effect);
        }
        // A null effect clears the shader; type 0 draws its shader, or clears it when the option
        // has none.
        if (effect == null) {
            if (vo != null) {
                vo.updateShader(new NoEffect());
            }
        } else if (effect.getType() == 0) {
            if (vo != null) {
                final EffectBase eb = effect.getEffect();
                if (eb != null) {
                    vo.updateShader(eb);
                } else {
                    vo.updateShader(new NoEffect());
                }
            }
        } else if (effect.getType() == 1) {
            // Type 1 reloads only the matching side's background, with a completion listener.
            if (remote) {
                applyEffects(false, true, true);
            } else {
                applyEffects(true, false, true);
            }
        } else if (effect.getType() == 2) {
            // Type 2 shows its suffix only for effects sent by the peer.
            if (remote) {
                effect.showSuffix(activity);
            }
        }
    }
    /** The local renderer's events; the task it posts reaches this helper through outer. */
    abstract class RendererHolder implements RendererCommon.RendererEvents {
        final VideoChatViewHelper outer = VideoChatViewHelper.this;
    }

    /** The remote renderer's events; the task it posts reaches this helper through outer. */
    abstract class ListenerHolder implements RendererCommon.RendererEvents {
        final VideoChatViewHelper outer = VideoChatViewHelper.this;
    }

    /** The camera switch result; the task it posts reaches this helper through outer. */
    abstract class CallbackHolder implements CameraVideoCapturer.CameraSwitchHandler {
        final VideoChatViewHelper outer = VideoChatViewHelper.this;
    }

    /** A background effect's load result; the task it posts reaches this helper through outer. */
    abstract class LoadCallback implements UpdateCallback {
        final VideoChatViewHelper outer = VideoChatViewHelper.this;
    }

    /**
     * Lets a sink be handed to the peer connection once and pointed at a different renderer later;
     * both methods lock the proxy, so a retarget never interleaves with frame delivery.
     */
    private static final class VideoSinkProxy implements VideoSink {

        /**
         * Frames arriving while this is null are dropped, as in audio-only calls where no target
         * is ever set.
         */
        private VideoSink target;

        public synchronized void setTarget(AHASurfaceViewRenderer target){
            this.target = target;
        }

        @Override
        public synchronized void onFrame(VideoFrame videoFrame) {
            final VideoSink target = this.target;
            if (target == null) {
                return;
            }
            target.onFrame(videoFrame);
        }
    }

    /**
     * Flips between speaker and earpiece on each call while the audio manager exists and returns
     * the new device; without an audio manager the current device is returned unchanged.
     */
    @Override
    public AppRTCAudioManager.AudioDevice getAudioDevice() {
        if(audioManager != null) {
            if (AppRTCAudioManager.AudioDevice.SPEAKER_PHONE.equals(currentAudioDevice)) {
                currentAudioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
            } else {
                currentAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
            }

            audioManager.setDefaultAudioDevice(currentAudioDevice);
        }

        return currentAudioDevice;

    }

    /**
     * The stored top is left untouched, so hiding the panel restores the overlay to where it was.
     */
    @Override
    public void setFilterShown(boolean shown) {
        // Only moves the overlay: top at 35% while the filter panel is shown, otherwise at the
        // stored top.
        localVideoLayout.setPosition(overlayLeftPercent, shown ? 35 : overlayTopPercent, 25, overlaySizePercent);
        this.localRenderer.requestLayout();
        this.remoteRenderer.requestLayout();
    }
    /**
     * Switch camera button.
     */
    @Override
    public void onCameraSwitch() {
        if (peerClient != null) {
            peerClient.switchCamera(new CallbackHolder() {
                @Override
                public void onCameraSwitchDone(final boolean frontCameraUsed) {
                    // The switch result arrives off the UI thread and is forwarded there; switch
                    // errors are ignored.
                    getActivity(VideoChatViewHelper.this).runOnUiThread(new DelayedUpdateRunnable(this, frontCameraUsed));
                }

                @Override
                public void onCameraSwitchError(String s) {

                }
            });
        }
    }

    /**
     * Change capture format on capture format change button press.
     *
     * @param width
     * @param height
     * @param framerate
     */
    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
        if (peerClient != null) {
            peerClient.changeCaptureFormat(width, height, framerate);
        }
    }

    /**
     * Room close is handled on the UI thread by a DispatchTask.
     */
    @Override
    public void onChannelClose() {
        activity.runOnUiThread(new DispatchTask(this, 1));
    }

    /**
     * Match calls drop the error when the call is no longer visible; other calls use task code 3,
     * the same one used for peer-connection errors and camera failures.
     */
    @Override
    public void onChannelError(final String description) {
        final Activity activity = this.activity;
        if (callType == 0) {
            if (!visible) {
                return;
            }
            activity.runOnUiThread(new UiTaskRunnable(5, this, description));
        } else {
            activity.runOnUiThread(new TaskRunnable2(3, this, description));
        }
    }

    /**
     * Handles taps on both renderers: the full-screen one toggles the chat and control UI, the
     * overlay swaps the two feeds.
     */
    @Override
    public void onClick(View view) {
        final CallMatchController app = callSession;

        // In a single chat the tap hangs up; otherwise taps are ignored until the session has
        // started.
        if (view.getId() == R.id.remote_video_view) {
            if (app.isSingleChat()) {
                app.onHangUp();
                return;
            }
            if (!sessionActive) {
                return;
            }
            // An open smiley panel or chat mode is closed first, and the tap does nothing else.
            SmileyPanel shv = app.viewHelper;
            if (shv != null) {
                Activity ctx = activity;
                if (shv.isPanelShowing()) {
                    app.viewHelper.togglePanel();
                    AppUtils.hideKeyboard(ctx, app.inputField);

                    app.toggleEmptyView();
                    toggleBottomBar();
                    return;
                } else if (app.isChatMode()) {

                    app.toggleEmptyView();
                    toggleBottomBar();

                    AppUtils.hideKeyboard(ctx, app.inputField);
                    return;
                }
            }

            // toggleBottomBar returns true when the bar has just become visible; showing it leaves
            // chat mode and hides the overlay, hiding it toggles the empty view only while in chat
            // mode.
            if (toggleBottomBar()) {
                if (app.chatView != null && !app.isChatMode()) {
                    app.toggleEmptyView();
                    if (app.isOverlayVisible()) {
                        app.toggleOverlay();
                    }
                }
            } else {
                if (app.chatView != null && app.isChatMode()) {
                    app.toggleEmptyView();
                }
            }
        } else if (view.getId() == R.id.local_video_view) {
            // Swapping works only in an active video session.
            if (!sessionActive) {
                return;
            }
            if (!app.isVideo) {
                return;
            }
            try {
                // Retargets both proxies to the other renderer, so each feed moves views without
                // touching the peer connection.
                final boolean tmp = !swapped;
                AHASurfaceViewRenderer target = (tmp? remoteRenderer: localRenderer);
                remoteSink.setTarget(target);
                target = (tmp? localRenderer: remoteRenderer);
                localSink.setTarget(target);

                // These mirror values are provisional; updateMirror below sets the final ones from
                // frontFacing.
                localRenderer.setMirror(!tmp);
                remoteRenderer.setMirror(tmp);

                swapped = tmp;
                updateMirror();

                // Each renderer takes the other's current shader, so effects follow their feed
                // into the new view.
                EffectBase lesb = remoteRenderer.getCurrentEffect();
                EffectBase resb = localRenderer.getCurrentEffect();
                localRenderer.updateShader(lesb);
                remoteRenderer.updateShader(resb);
                // Both backgrounds are reloaded because the frames and layouts they belong to
                // changed places.
                applyEffects(true, true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Room joined: builds the peer connection; any exception is printed and leaves the call
     * without one.
     */
    @Override
    public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
        try {
            startPeerConnection(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local ICE candidates are forwarded only while the room client exists.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        if (signalingClient != null) {
            signalingClient.sendLocalIceCandidate(iceCandidate);
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        if (signalingClient != null) {
            signalingClient.sendLocalIceCandidateRemovals(iceCandidates);
        }
    }

    /**
     * Passes the time from room connect to ICE connect: a connection 1,200 ms after attachView
     * gives 1200.
     */
    @Override
    public void onIceConnected() {
        final long delta = System.currentTimeMillis() - callStartTime;
        activity.runOnUiThread(new ActivityRefreshTask(this, delta));
    }

    /**
     * Match calls ignore disconnects once hidden; other calls post a ViewBackgroundTask.
     */
    @Override
    public void onIceDisconnected() {
        final Activity activity = this.activity;
        if (callType == 0) {
            if (!visible) {
                return;
            }
            activity.runOnUiThread(new DispatchTask(this, 0));
        } else {
            activity.runOnUiThread(new ViewBackgroundTask(this, 0));
        }
    }


    /**
     * Sends the local SDP as an offer when this side initiated the room and as an answer
     * otherwise.
     */
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        System.currentTimeMillis();
        if (signalingClient != null) {
            if (signalingParams != null) {
                if (signalingParams.initiator) {
                    signalingClient.sendOfferSdp(sdp);
                } else {
                    signalingClient.sendAnswerSdp(sdp);
                }
                Objects.toString(sdp.type);
            } else {
                // Before the room parameters are known the SDP goes to a task on the background
                // executor rather than being sent here.
                SessionManager.executor.execute(new UiTaskRunnable(4, this, sdp));
            }
        }

        // A teardown that cleared peerParams or peerClient makes this throw, which is caught and
        // printed.
        try {
            if (peerParams.videoMaxBitrate > 0) {
                peerClient.setVideoMaxBitrate(peerParams.videoMaxBitrate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the match screen it reports the finished call to the server, then clears every pending
     * task on the handler and posts a DelayedTask.
     */
    @Override
    public void onPeerConnectionClosed() {
        final Activity activity = this.activity;
        if (activity instanceof MatchFlipActivity) {
            final MatchFlipActivity an = ((MatchFlipActivity) activity);
            final boolean shouldReport = visible;

            // The counter grows by one only when the session state is above 0.
            MatchFlipActivity.pendingCount += (an.session.state > 0? 1 : 0);

            final ChatPanel chatSession = an.session;
            final String peerId = chatSession.getPeerId();
            // An absent or empty peer id skips the report.
            if (peerId != null && peerId.length() != 0) {
                int duration = 0;
                final long lastActive = an.session.lastActive;
                // Duration is computed as in layoutFor, and lastActive is reset to 0 so a later
                // reading of this session gives no duration.
                if (lastActive > 0) {
                    duration = (int) ((System.currentTimeMillis() - an.session.lastActive) / 1000 + 1);
                    an.session.lastActive = 0;
                }
                final CallView cc = an.callController;
                // The controller's muted flag, set by handleHangup, decides receiverHangup; with
                // no controller it counts as a receiver hang-up.
                final boolean receiverHangup = (cc == null? true: !cc.muted);
                EndCallRequest.send(an, peerId, duration, shouldReport, receiverHangup, new MatchResponseHandler(an, shouldReport));
            }
        }

        // Removing all callbacks cancels the delayed tasks from onCallStarted and the hint
        // dismissals before the close task is posted.
        final Handler handler = this.handler;
        try {
            handler.removeCallbacksAndMessages(null);
            handler.post(new DelayedTask(this, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same visibility rule as onChannelError; match calls use a different task than other calls.
     */
    @Override
    public void onPeerConnectionError(final String description) {
        final Activity activity = this.activity;
        if (callType == 0) {
            if (!visible) {
                return;
            }
            activity.runOnUiThread(new ActionRunnable(2, this, description));
        } else {
            activity.runOnUiThread(new TaskRunnable2(3, this, description));
        }
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {

    }

    /**
     * Applies the peer's SDP; only the answering side then creates an answer. A null
     * signalingParams throws, which is caught and printed.
     */
    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        System.currentTimeMillis();
        try {
            if (peerClient == null) {
                return;
            }

            Objects.toString(sdp.type);
            peerClient.setRemoteDescription(sdp);

            if (!signalingParams.initiator) {
                peerClient.createAnswer();
            }
            activity.runOnUiThread(new ActionTask(this, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remote candidates are dropped once the peer client is gone.
     */
    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        try {
            if (peerClient == null) {
                return;
            }
            peerClient.addRemoteIceCandidate(candidate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        if (peerClient == null) {
            return;
        }
        peerClient.removeRemoteIceCandidates(candidates);
    }

    /**
     * Returns the microphone state after the toggle.
     */
    @Override
    public boolean onToggleMic() {
        if (peerClient != null) {
            micEnabled = !micEnabled;
            peerClient.setAudioEnabled(micEnabled);
        }
        return micEnabled;
    }

    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        updateLayoutPositions();
    }

    /**
     * Uses the literal 73 and 75, the initial values of the stored position, rather than the
     * stored fields that dragging changes.
     */
    private void updateLayoutPositions() {
        remoteVideoLayout.setPosition(0, 0, 100, 100);
        remoteRenderer.setScalingType(scalingType);
        localVideoLayout.setPosition(73, 75, 25, overlaySizePercent);
        localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        localRenderer.requestLayout();
        remoteRenderer.requestLayout();
    }

    /**
     * Custom room messages are handed to the session unchanged.
     */
    @Override
    public void onWebSocketMessage(final String what, final JSONObject what2) {
        callSession.handleEvent(what, what2);
    }

    /**
     * Shows the current audio device on the session's icon.
     */
    public static void applyAudioDevice(VideoChatViewHelper requester) {
        requester.callSession.updateSoundDeviceIcon(requester.currentAudioDevice);
    }

    /**
     * Far from the sensor acquires the numeric wake-lock flag, near acquires the proximity
     * screen-off lock; failures are printed.
     */
    public static void onProximityChanged(VideoChatViewHelper peerConnectionClient, boolean near) {
        final boolean screenOff = !near;
        try {
            peerConnectionClient.acquireWakeLock(screenOff);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast requires the match screen. handledIds.add returns false for a peer already handled,
     * so each peer triggers at most one auto-next; with no peer every call triggers one.
     */
    public static void handleIceDisconnected(VideoChatViewHelper requester) {
        MatchFlipActivity activity = (MatchFlipActivity)requester.activity;

        final ChatPanel chatSession = requester.callSession;

        if (chatSession != null && chatSession.getPeerId() != null) {
            final String peerId = chatSession.getPeerId();
            if (activity.handledIds.add(peerId)) {
                activity.autoNextWithReason(4, "I C E disconnected");
            }
        } else {
            activity.autoNextWithReason(4, "I C E disconnected");
        }
    }

    /**
     * The host must implement CallHost; any exception, including a failed cast, is printed.
     */
    public static void finishCall(VideoChatViewHelper requester) {
        try {
            ((CallHost) requester.activity).hangUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the deferred SDP as an offer or answer depending on who initiated the room.
     */
    public static void sendDescriptionDelayed(VideoChatViewHelper requester, SessionDescription sdp) {
        try {
            // Sleeps the calling thread for 450 ms before reading the room parameters, so it
            // belongs on a background thread; if they are still null the SDP is dropped.
            Thread.sleep(450);

            WebSocketRTCClient signer = requester.signalingClient;
            if (signer != null) {
                AppRTCClient.SignalingParameters params = requester.signalingParams;
                if (params != null) {
                    if (params.initiator) {
                        signer.sendOfferSdp(sdp);
                    } else {
                        signer.sendAnswerSdp(sdp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the host's current call id equals peerId, so a result for an earlier peer is
     * ignored.
     */
    public static void showTranslationHint(VideoChatViewHelper requester, String peerId, UserProfile peerUser) {
        Activity activity = requester.activity;
        final String callId = ((CallHost) activity).getCallId();
        // Reveals the bt_zan button, then maybe shows a one-time translation hint.
        if (null != callId && callId.equals(peerId)) {
            try {
                View zan = activity.findViewById(R.id.bt_zan);
                if (null != zan) {
                    zan.setVisibility(View.VISIBLE);
                }
                // The "trsHint" flag in the "rxs" preferences is cleared the first time, so the
                // bubble appears at most once per install; a null peerUser throws and is printed.
                if (UserPrefs.isTlsEnabled(activity, peerUser.getLanguage())) {
                    final SharedPreferences sp = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                    boolean show =sp.getBoolean("trsHint", true);
                    if (show) {
                        sp.edit().putBoolean("trsHint", false).apply();
                    }
                    if (show) {
                        PopupWindow hint =showHintBubble(activity, activity.findViewById(R.id.bt_chat), activity.getString(R.string.translation_hint));
                        requester.popups.add(hint);
                        // The popup is tracked in popups and handed to a task posted 8 seconds
                        // later.
                        requester.handler.postDelayed(new UiTaskRunnable(6, requester, hint), 8000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * sessionActive is cleared before reset, so clicks are ignored from here on.
     */
    public static void resetAndEnd(VideoChatViewHelper requester) {
        requester.sessionActive = false;
        requester.reset();
    }

    /**
     * Marks the call as muted, which onPeerConnectionClosed reads as a receiver hang-up.
     */
    public static void handleHangup(VideoChatViewHelper requester) {
        // Match calls move to the next match once per call id, only while visible; other calls are
        // reset.
        requester.muted = true;
        if (requester.callType == 0) {
            if (requester.visible) {
                MatchFlipActivity activity = (MatchFlipActivity) requester.activity;
                if (activity.handledIds.add(activity.getCallId())) {
                    activity.autoNextWithReason(1, null);
                }
            }
        } else {
            requester.reset();
        }
    }

    /**
     * Hides call-only UI: the bt_zan button, the overlay, chat mode, any dialog and both
     * background frames; a single chat is also hung up. Exceptions are printed.
     */
    public static void hideCallUi(VideoChatViewHelper requester) {
        final CallMatchController app = requester.callSession;
        try {
            requester.activity.findViewById(R.id.bt_zan).setVisibility(View.GONE);
            if (app.chatView != null) {
                if (app.isOverlayVisible()) {
                    app.toggleOverlay();
                }
                if (app.isChatMode()) {
                    app.toggleEmptyView();
                }
            }
            AlertDialog dialog = app.dialog;
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                app.dialog = null;
            }
            View localFrame = requester.localFrame;
            if (localFrame != null) {
                localFrame.setVisibility(View.INVISIBLE);
            }
            View remoteFrame = requester.remoteFrame;
            if (remoteFrame != null) {
                remoteFrame.setVisibility(View.INVISIBLE);
            }
            if (app.isSingleChat()) {
                app.onHangUp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error-driven auto-next with reason 3, at most once per peer as in handleIceDisconnected;
     * exceptions, including a failed cast, are printed.
     */
    public static void notifyMatchError(VideoChatViewHelper requester, final String reason) {
        try {
            MatchFlipActivity activity = (MatchFlipActivity) requester.activity;
            final ChatPanel chatSession = requester.callSession;
            if (chatSession != null && chatSession.getPeerId() != null) {
                final String peerId = chatSession.getPeerId();
                if (activity.handledIds.add(peerId)) {
                    activity.autoNextWithReason(3, reason);
                }
            } else {
                activity.autoNextWithReason(3, reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern with reason 2, but without a try block, so a failed cast propagates.
     */
    public static void notifyCallError(VideoChatViewHelper requester, final String reason) {
        MatchFlipActivity activity = (MatchFlipActivity)requester.activity;
        final ChatPanel chatSession = requester.callSession;

        if (chatSession != null && chatSession.getPeerId() != null) {
            final String peerId = chatSession.getPeerId();
            if (activity.handledIds.add(peerId)) {
                activity.autoNextWithReason(2, reason);
            }
        } else {
            activity.autoNextWithReason(2, reason);
        }
    }

    /**
     * Runs only for the first error of this helper, because ended stays true afterwards.
     */
    public static void showErrorAndEnd(VideoChatViewHelper requester, final String errorMessage) {
        if (requester.ended) {
            return;
        }
        requester.ended = true;
        Activity activity = requester.activity;
        // A hidden call is reset silently; a visible one shows a dialog that can only be closed
        // with its button.
        if (!requester.visible) {
            requester.reset();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getText(R.string.channel_error_title))
                    .setMessage(errorMessage)
                    .setCancelable(false)
                    .setNeutralButton(R.string.ok, new CancelDialogClickListener(requester))
                    .create()
                    .show();
        }
    }

    /**
     * Shows the report hint once per install, and only while the report button is visible.
     */
    public static void maybeShowReportHint(VideoChatViewHelper requester) {
        final Activity activity = requester.activity;
        try {
            final View bt = activity.findViewById(R.id.bt_report);
            if (bt.getVisibility() == View.VISIBLE) {
                final SharedPreferences sp = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                boolean show = sp.getBoolean("trsRpt", true);
                if (show) {
                    sp.edit().putBoolean("trsRpt", false).apply();
                }
                if (show) {
                    int[] loc = new int[2];
                    bt.getLocationOnScreen(loc);
                    // The popup top is the button's bottom on screen: a button at y 200 that is 48
                    // px high puts it at 248.
                    PopupWindow hint =showReportHint(activity, bt, loc[1] + bt.getHeight());
                    requester.popups.add(hint);
                    requester.handler.postDelayed(new ViewUpdateRunnable(2, requester, hint), 8000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user drag the overlay once the call is connected and returns true for moves that
     * dragged it and for the up event ending a drag.
     */
    public static boolean onLocalTouch(VideoChatViewHelper requester, int[] screenSize, MotionEvent event) {
        boolean handled = false;
        if (requester.callConnected && requester.remoteRenderer != null) {
            final int action = event.getAction();
            final float rawX = event.getRawX();
            final float rawY = event.getRawY();
            // The offset is the overlay's screen origin, raw position minus position within the
            // view: a touch at raw 820 that is 30 px into the view gives 790.
            if (action == MotionEvent.ACTION_DOWN) {
                requester.touchStartX = event.getRawX();
                requester.touchStartY = event.getRawY();
                requester.touchOffsetX = requester.touchStartX - event.getX();
                requester.touchOffsetY = requester.touchStartY - event.getY();
                requester.dragging = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                final float startX = requester.touchStartX;
                // Start positions begin at -1, so moves arriving before any down event are
                // ignored.
                if (!(startX > 0.0f)) {
                    return false;
                }
                final float startY = requester.touchStartY;
                if (!(startY > 0.0f) || requester.remoteRenderer == null || requester.localRenderer == null) {
                    return false;
                }
                // A drag starts only after the finger moves more than 35 px on either axis, so
                // small movements still count as taps.
                final float dx = startX - rawX;
                final float dy = startY - rawY;
                // Start dragging the overlay only after a small threshold.
                if (!requester.dragging && (Math.abs(dx) > 35.0f || Math.abs(dy) > 35.0f)) {
                    requester.dragging = true;
                }
                if (!requester.dragging) {
                    return false;
                }
                // New position as a percent of screen size, clamped to 0..75: width 1080, origin
                // 790, finger 100 px left gives (790 - 100) * 100 / 1080 = 63.
                overlayLeftPercent = Math.max(Math.min((int) ((requester.touchOffsetX - dx) * 100.0f / screenSize[0]), 75), 0);
                overlayTopPercent = Math.max(Math.min((int) ((requester.touchOffsetY - dy) * 100.0f / screenSize[1]), 75), 0);
                requester.applyLayout(false);
                handled = true;
            } else if (action == MotionEvent.ACTION_UP && requester.dragging) {
                // The up event is consumed only after a drag; the drag flag is reset on the next
                // down event.
                handled = true;
            }
        }
        return handled;
    }

    /**
     * A string result equal to this peer's id posts ViewTask 1; any other result sets the
     * face-found flag.
     */
    public static void verifyBlurToken(VideoChatViewHelper requester, String peerId, FaceDetectHelper helper, Object result) {
        if (result instanceof String && TextUtils.equals((String)result, peerId)) {
            requester.activity.runOnUiThread(new ViewTask(requester, 1));
        } else {
            helper.markFaceFound();
        }
    }

    /**
     * When showButton is false on the flip-match screen it shows a fresh hint dialog instead of
     * unblurring; otherwise it reports the face as lost for this peer.
     */
    public static void promptBlurUnlock(VideoChatViewHelper user, boolean showButton, FaceDetectHelper helper, String peerId) {
        if (!showButton) {
            final Activity activity = user.activity;
            if (activity instanceof MatchFlipActivityApp) {
                MatchFlipActivityApp matchAct = (MatchFlipActivityApp) activity;
                final ChatPanel session = user.callSession;
                UserProfile peerProfile = session.currentUser;
                final String peerId1 = session.getPeerId();
                MatchHintDialog.dismissHint(matchAct);
                MatchHintDialog dialog = new MatchHintDialog();
                Bundle bundle = new Bundle();
                // True when the profile is unknown or its gender field is not 1.
                bundle.putBoolean("live.aha.dt2", peerProfile == null || peerProfile.gender != 1);
                bundle.putString("live.aha.dt3", peerId1);
                dialog.setArguments(bundle);
                dialog.show(matchAct.getSupportFragmentManager(), "AHAvHintDlg");
                return;
            }
        }
        helper.onFaceLost(peerId);
    }

    /**
     * Shows the blur hint; with blurHintShow false the view is still shown but with empty text. A
     * null view throws and is printed.
     */
    public static void showBlurHint(VideoChatViewHelper user, boolean blurHintShow) {
        try {
            user.blurHintView.setVisibility(View.VISIBLE);
            TextView tv = (TextView) user.blurHintView.findViewById(R.id.tv_blur_hint);
            if (blurHintShow) {
                UserProfile chatPeer = user.callSession.currentUser;
                // A single space stands in for the name when no peer profile is known.
                String userName = (chatPeer != null ? chatPeer.getMaskedName() : " ");
                tv.setText(user.activity.getResources().getString(R.string.aha_blur_hint, userName));
            } else {
                tv.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads backgrounds without a completion listener.
     */
    public static void refreshVideoViews(VideoChatViewHelper requester, boolean localFirst, boolean remoteFirst) {
        try {
            requester.applyEffects(localFirst, remoteFirst, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped entirely when the screen has no blur hint view.
     */
    public static void showBlurHintAsync(VideoChatViewHelper requester, boolean blurHintShow) {
        final View blurView = requester.blurHintView;
        if (null != blurView) {
            Runnable r = () -> showBlurHint(requester, blurHintShow);
            requester.activity.runOnUiThread(r);
        }
    }

    /**
     * Reloads the peer-side background with a listener, then posts ViewTask 2 on the remote
     * renderer.
     */
    public static void onRemoteFrameReady(VideoChatViewHelper afd) {
        afd.applyEffects(false, true, true);
        View r = afd.remoteRenderer;
        if (null != r) {
            r.post(new ViewTask(afd, 2));
        }
    }

    /**
     * Own-side counterpart of onRemoteFrameReady, posting on the local renderer.
     */
    public static void onLocalFrameReady(VideoChatViewHelper afd) {
        afd.applyEffects(true, false, true);
        View r = afd.localRenderer;
        if (null != r) {
            r.post(new ViewBackgroundTask(afd, 1));
        }
    }

    /**
     * Posts the task immediately; no delay is applied here.
     */
    public static void runOnUiThreadDelayed(VideoChatViewHelper afd, boolean waitForPeer) {
        Runnable r = new DispatchTask2(waitForPeer, 0, afd);
        afd.activity.runOnUiThread(r);
    }

    static void applyMirror(VideoChatViewHelper afd) {
        afd.updateMirror();
    }

    /**
     * Shows the gift hint near the top-right corner and schedules its task 8 seconds later; it is
     * not added to any popups list, so dismissPopups cannot reach it.
     */
    public static void showGiftHint(Activity activity, View ownerView) {
        final PopupWindow hint = new PopupWindow(activity);
        hint.setAnimationStyle(R.style.PopupAnimation);

        TextView tv = new TextView(activity);
        tv.setBackgroundResource(R.drawable.hint_bubble_top_right);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(R.string.send_gift_hint);
        tv.setTextColor(Color.WHITE);

        LinearLayout ll = new LinearLayout(activity);
        LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(tv, lp);

        hint.setBackgroundDrawable(new ColorDrawable(0));
        hint.setOutsideTouchable(true);
        hint.setContentView(ll);
        hint.showAtLocation(
                ownerView,
                Gravity.RIGHT | Gravity.TOP,
                AppUtils.dpToPx(activity, 2),
                AppUtils.dpToPx(activity, 100));

        // A new Handler binds to the calling thread's looper, so this must be called from a looper
        // thread such as the UI thread.
        new Handler().postDelayed( new UiRunnable(hint, 7),  8000);
    }

    /**
     * Shows the report hint at the given screen y, 2 dp from the left edge, and returns it so the
     * caller can track it.
     */
    public static PopupWindow showReportHint(Activity activity, View ownerView, int top) {
        final PopupWindow hint = new PopupWindow(activity);
        hint.setAnimationStyle(R.style.PopupAnimation);

        TextView tv = new TextView(activity);
        tv.setBackgroundResource(R.drawable.hint_bubble_top_left);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(R.string.report_hint);
        tv.setTextColor(Color.WHITE);

        LinearLayout ll = new LinearLayout(activity);
        LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(tv, lp);

        hint.setBackgroundDrawable(new ColorDrawable(0));
        hint.setOutsideTouchable(true);
        hint.setContentView(ll);
        hint.showAtLocation(
                ownerView,
                Gravity.LEFT | Gravity.TOP,
                AppUtils.dpToPx(activity, 2),
                top);

        return hint;
    }

    /**
     * Dismisses and untracks one popup; failures are printed.
     */
    public static void dismissHint(VideoChatViewHelper user, PopupWindow hint) {
        try {
            hint.dismiss();
            user.popups.remove(hint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static int getCallType(VideoChatViewHelper app) {
        return app.callType;
    }

    static Activity getActivity(VideoChatViewHelper app) {
        return app.activity;
    }

    static ViewGroup getLocalFrame(VideoChatViewHelper app) {
        return app.localFrame;
    }

    /**
     * Only records the flag; updateMirror must run for the views to change.
     */
    static void setFrontFacing(VideoChatViewHelper app, boolean frontFacing) {
        app.frontFacing = frontFacing;
    }

    /**
     * Draws the peer's stored type-0 shader, or clears it, on the view showing the peer, then
     * hides the blur hint.
     */
    public static void applyEffectShader(VideoChatViewHelper app) {
        try {
            EffectBase ef;
            HashMap<Integer, EffectOption> efs = app.effectsByType;
            if(efs != null && efs.containsKey(0)) {
                ef = app.effectsByType.get(0).getEffect();
            } else {
                ef = new NoEffect();
            }

            // The renderer that bind uses for peer effects is localRenderer when swapped and
            // remoteRenderer otherwise; this follows the same rule.
            if(app.swapped){
                if (null != app.localRenderer) {
                    app.localRenderer.updateShader(ef);
                }
            }else{
                if (null != app.remoteRenderer) {
                    app.remoteRenderer.updateShader(ef);
                }
            }

            if (null != app.blurHintView) {
                app.blurHintView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads backgrounds with a completion listener.
     */
    static void updateRenderers(VideoChatViewHelper afd, boolean localFirst, boolean remoteFirst) {
        afd.applyEffects(localFirst, remoteFirst, true);
    }

    /**
     * Same as dismissHint.
     */
    public static void dismissPopup(VideoChatViewHelper afd, PopupWindow hint) {
        try {
            hint.dismiss();
            afd.popups.remove(hint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A popup that fails to dismiss does not stop the loop, and the list is cleared afterwards.
     */
    public static void dismissPopups(VideoChatViewHelper afd) {
        final ArrayList<PopupWindow> hints = afd.popups;
        for (PopupWindow hint : hints) {
            try {
                hint.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hints.clear();
    }

    /**
     * Called once the call connects: announces the match to the peer, starts the duration clock
     * and the server call record, and sets up audio and the camera. Any exception stops the
     * remaining steps.
     */
    public static void onCallStarted(VideoChatViewHelper afd) {

        afd.sessionActive = true;
        final Activity activity = afd.activity;
        final ChatPanel session = afd.callSession;
        try {
            System.currentTimeMillis();

            // sessionActive is already true above, even when this returns early after a teardown
            // or an error.
            if (afd.peerClient == null || afd.ended) {
                return;
            }

            AnimHelper.stopLoadingAnim(activity, afd.containerView);
            afd.updateLayoutPositions();

            UserProfile profile = session.currentUser;

            final int callType = afd.callType;
            final boolean video = session.isVideo;
            if (profile != null) {
                // The match event goes out only when the peer profile is known; audio calls send
                // an empty effect map.
                final JSONObject json = new JSONObject();
                json.put("e", "aha");
                json.put("k", "matched");

                json.put("d", session.getPeerId());
                json.put("h", UserPrefs.getHiNo(activity));
                if (video) {
                    json.put("gt", UserPrefs.getEffectMap(activity));
                } else {
                    json.put("gt", new JSONObject());
                }
                json.put("type", 0);
                json.put("vn", AppUtils.getVersionCode(activity));

                // Non-match calls also carry the zone count.
                if (callType != 0) {
                    json.put("zc", SessionManager.zoneCount);
                }
                afd.signalingClient.sendEvent(JsonMessage.wrap(json));
            }

            // Start of the duration that layoutFor and onPeerConnectionClosed measure.
            session.lastActive = System.currentTimeMillis();

            final String peerId0 = session.getPeerId();
            final UserProfile currentUser = session.currentUser;
            // The peer id and profile are captured now, so the task posted 10 seconds later knows
            // which call it belonged to.
            afd.handler.postDelayed(new RunnableTask(afd, peerId0, currentUser, 1), 10000);

            String peerUserId = (currentUser == null ? null : currentUser.userId);
            // Preference state 2 is the only one sent as not visiting.
            final boolean visiting = (UserPrefs.getState() != 2);

            final Activity ctx = afd.activity;
            final String id = session.getPeerId();
            final boolean selfHangup = (callType == 0);
            final ChatListUpdateListener l = new ChatListUpdateListener();
            // The start-call request is queued only when the connectivity check passes.
            if (BaseRequest.checkConnectivity(ctx, l)) {
                ChatDataHelper.executor.execute(new StartCallTask(ctx, id, selfHangup, visiting, peerUserId, l));
            }
            // From here the overlay can be dragged, and a friend call no longer counts as a
            // receiver hang-up.
            afd.callConnected = true;

            // Audio-only solo calls start on the earpiece, and the stored device is updated so
            // getAudioDevice's next flip goes to the speaker.
            if (!video && (activity instanceof SoloCallingActivityApp)) {
                afd.audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                afd.currentAudioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
            }
            afd.localRenderer.setBackgroundColor(Color.TRANSPARENT);
            ((CallHost)activity).switchCamera();


            // Video calls post a DelayedTask 5 seconds later.
            if(video){
                afd.handler.postDelayed(new DelayedTask(afd, 1), 5000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds the peer connection once the room answers and starts offer/answer; it runs on the
     * signalling thread.
     */
    private void startPeerConnection(final AppRTCClient.SignalingParameters params) {

        final boolean blurScreen;
        final boolean blurEffect;
        final Activity activity = this.activity;

        // A finishing or destroyed host, or a helper that is no longer the match screen's current
        // controller, gets no peer connection.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        if ((activity instanceof MatchFlipActivityApp) && ((MatchFlipActivityApp) activity).callController != this) {
            return;
        }

        System.currentTimeMillis();

        // Stored before any SDP can be produced, so onLocalDescription can send directly.
        signalingParams = params;

        // The blur setting is per user; missing or unknown values mean 1. 0 blurs the peer's view
        // only, 2 disables both blurs, 1 enables both.
        if(activity instanceof MatchFlipActivity) {
            final int blurSetting = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getInt("v2blur" + UserPrefs.getHiNo(activity), 1);
            switch (blurSetting) {
                case 0:
                    blurEffect = true;
                    blurScreen = false;
                    break;
                case 2:
                    blurEffect = blurScreen = false;
                    break;
                case 1:
                default:
                    blurEffect = blurScreen = true;
                    break;
            }
        } else {
            blurEffect = blurScreen = false;
        }

        CameraVideoCapturer videoCapturer = null;
        final ChatPanel session = callSession;
        // Audio-only calls skip sink targets and the camera, so both proxies drop frames.
        if (session.isVideo) {
            remoteSink.setTarget(localRenderer);
            localSink.setTarget(remoteRenderer);
            localRenderer.setMirror(true);
            remoteRenderer.setMirror(false);

            // The initial blur goes on remoteRenderer, which the sink list feeds.
            if (blurEffect) {
                remoteRenderer.updateShader(new BlurEffect(20));
            }
            // Camera2 is used when the device supports it unless the intent disables it, but it
            // needs texture capture.
            final boolean useCamera2 = Camera2Enumerator.isSupported(activity)
                    && intent.getBooleanExtra("org.appspot.apprtc.CAMERA2", true);
            // Without texture capture an error task is posted and the call goes on with no
            // capturer.
            if (useCamera2 && !isCaptureToTexture()) {
                // Camera2 needs texture capture; go on without a capturer.
                final String msg = activity.getString(R.string.camera2_texture_only_error);
                activity.runOnUiThread(new TaskRunnable2(3, this, msg));
            } else {
                if (useCamera2) {
                    Logging.d(TAG, "Creating capturer using camera2 API.");
                    videoCapturer = createCameraCapturer(new Camera2Enumerator(activity));
                } else {
                    Logging.d(TAG, "Creating capturer using camera1 API.");
                    videoCapturer = createCameraCapturer(new Camera1Enumerator(isCaptureToTexture()));
                }
                // When no camera opens, an error task is posted but the connection is still built
                // without video capture.
                if (videoCapturer == null) {
                    activity.runOnUiThread(new TaskRunnable2(3, this, "Failed to open camera"));
                }
            }
        }
        // Every new connection starts unswapped, matching the sink targets set above.
        swapped = false;
        final String peerId = session.getPeerId();
        final FaceDetectHelper helper = FaceDetectHelper.getInstance();
        helper.setFaceListener(new UserDataCallback(this, peerId, helper));
        helper.setResultListener(new StateChangeListener(this, blurScreen));
        View v = blurHintView;
        if (v != null) {
            v.findViewById(R.id.bt_remove_blur).setOnClickListener(new ConfirmClickListener(this, blurScreen, helper, peerId));
        }
        // Blurring the peer sets the face-found flag, which makes bind only store peer effects;
        // otherwise any flag left from an earlier peer is cleared for this one.
        if (blurEffect) {
            helper.markFaceFound();
        } else if (helper.isFaceFound()){
            helper.onFaceLost(peerId);
        }

        // Frames from the sink list go to the view through localSink and to face detection, which
        // also gets this peer's id and the blur choice.
        ArrayList<VideoSink> remoteOut = new ArrayList<>();
        remoteOut.add(localSink);
        remoteOut.add(new VideoFrameSink(helper, peerId, blurScreen));
        peerClient.createPeerConnection(remoteSink, remoteOut, videoCapturer, signalingParams);

        // The initiator creates the offer; the callee applies an offer delivered with the room
        // parameters, answers it, then adds the ICE candidates delivered with them.
        if (signalingParams.initiator) {
            peerClient.createOffer();
        } else {
            final SessionDescription sdp = params.offerSdp;
            if (sdp != null) {
                peerClient.setRemoteDescription(sdp);
                peerClient.createAnswer();
            }
            final List<IceCandidate> collection = params.iceCandidates;
            if (collection != null) {
                for (IceCandidate candidate : collection) {
                    peerClient.addRemoteIceCandidate(candidate);
                }
            }
        }
    }

    /**
     * True only when the intent asks for it and the device runs API 23 or later.
     */
    private boolean isCaptureToTexture() {
        return (intent.getBooleanExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false)) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Returns the first front camera that opens, else the first other camera that opens, else
     * null, and records which kind was chosen.
     */
    private CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    frontFacing = true;
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        // Reached only when no front camera could be opened; with a back camera listed first and a
        // front one second, the front one is still chosen by the loop above.
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    frontFacing = false;
                    return videoCapturer;
                }
            }
        }

        return null;
    }
    /**
     * Registers a one-time frame callback that writes the frame as a JPEG under CdnConfig.rootDir
     * and reports the file on the UI thread.
     */
    private static void saveFrameSnapshot(Activity activity, AHASurfaceViewRenderer vo, final String filePath, final boolean self, final CallViewListener listener) {
        try {
            // The call id is captured when the snapshot is requested, to compare with the id
            // current when the frame arrives.
            final String ths = (activity instanceof CallHost ? ((CallHost)activity).getCallId() : null);
            vo.addFrameListener(new AHAEglRenderer.FrameListener() {
                @Override
                public void onFrame(Bitmap bitmap) {
                    final String callId = ths;
                    try {
                        if (activity instanceof CallHost) {
                            final String id = ((CallHost) activity).getCallId();
                            // If both ids are known and differ, the call changed before the frame
                            // arrived, and the frame is dropped.
                            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(callId) && !id.equals(callId)) {
                                // conflict
                                return;
                            }
                        }
                        // JPEG quality 70; any failure to write is printed and no callback runs.
                        final File file = new File(CdnConfig.rootDir, filePath);
                        try (final FileOutputStream fos = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        }
                        activity.runOnUiThread(new FilePathCallbackRunnable(self, listener, file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bubble above ownerView, horizontally centred on it, and returns it so the caller can
     * dismiss it.
     */
    public static PopupWindow showHintBubble(Activity activity, View ownerView, String hintText) {
        final PopupWindow hint = new PopupWindow(activity);
        hint.setAnimationStyle(R.style.PopupAnimation);

        TextView tv = new TextView(activity);
        tv.setBackgroundResource(R.drawable.hint_bubble);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(hintText);
        tv.setTextColor(Color.WHITE);

        LinearLayout ll = new LinearLayout(activity);
        LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The 58 dp margin lifts the bubble off the bottom edge, since the popup itself is placed
        // at y 0.
        lp.bottomMargin = AppUtils.dpToPx(activity, 58);

        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(tv, lp);

        hint.setBackgroundDrawable(new ColorDrawable(0));
        hint.setOutsideTouchable(true);
        hint.setContentView(ll);
        int[] loc = new int[2];
        ownerView.getLocationOnScreen(loc);

        // Measuring with unspecified specs gives the bubble's natural width, which centring needs
        // before it is shown.
        ll.measure(0, 0);
        int w = ll.getMeasuredWidth();
        // Centre alignment: an owner at x 400 that is 100 px wide with a 300 px bubble gives 400 -
        // 150 + 50 = 300.
        hint.showAtLocation(
                ownerView,
                Gravity.LEFT | Gravity.BOTTOM,
                loc[0] - w / 2 + ownerView.getWidth() / 2,
                0);

        return hint;
    }

    /**
     * Shows the bottom bar unless it is already visible, in which case it hides it; returns true
     * when it is now visible, so an invisible bar counts as hidden.
     */
    private boolean toggleBottomBar() {
        int op = View.GONE;
        final View viewById = activity.findViewById(R.id.layout_bottom);
        boolean visible;
        if (viewById.getVisibility() != View.VISIBLE) {
            op = View.VISIBLE;
            visible = true;
        } else {
            visible = false;
        }
        viewById.setVisibility(op);
        return visible;
    }

    /**
     * Only the view showing remoteSink's feed can be mirrored, and only when the front camera is
     * in use: localRenderer when unswapped, remoteRenderer when swapped.
     */
    private void updateMirror() {
        if (this.swapped) {
            if (this.localRenderer != null) {
                this.localRenderer.setMirror(false);
            }
            if (this.remoteRenderer != null) {
                this.remoteRenderer.setMirror(frontFacing);
            }
        } else {
            if (this.localRenderer != null) {
                this.localRenderer.setMirror(frontFacing);
            }
            if (this.remoteRenderer != null) {
                this.remoteRenderer.setMirror(false);
            }
        }
    }

    /**
     * Reloads the peer-side and/or own-side background images on the UI thread; a requested side
     * with no background has its background cleared. With notify, both loads report to a
     * FlagUpdateListener.
     */
    private void applyEffects(final boolean localFirst, final boolean remoteFirst, final boolean notify) {
        activity.runOnUiThread(() -> {
            try {
                FlagUpdateListener listener = null;
                if (notify) {
                    listener = new FlagUpdateListener(VideoChatViewHelper.this, localFirst, remoteFirst);
                }

                // Background received from the peer.
                EffectOption leo = null;
                // The peer's background is its stored type-1 effect; the own one is the first
                // type-1 entry in the saved effect map.
                if (remoteFirst) {
                    final HashMap<Integer, EffectOption> ess = effectsByType;
                    if (ess != null && ess.containsKey(1)) {
                        leo = effectsByType.get(1);
                    }
                }
                Activity activity = VideoChatViewHelper.this.activity;
                // Own background from the saved effects.
                EffectOption reo = null;
                if (localFirst) {
                    final ArrayList<EffectOption> effectList = EffectOption.parseList(activity, UserPrefs.getEffectMap(activity));
                    if (effectList.size() > 0) {
                        for (final EffectOption eo : effectList) {
                            if (eo.getType() == 1) {
                                reo = eo;
                                break;
                            }
                        }
                    }
                }
                final View lf, rf;
                PercentFrameLayout lvl, rvl;
                // Unswapped, the peer background goes to remoteFrame and the own one to
                // localFrame; a swap exchanges frames and layouts.
                if (swapped) {
                    lf = localFrame;
                    rf = remoteFrame;
                    lvl = localVideoLayout;
                    rvl = remoteVideoLayout;
                } else {
                    lf = remoteFrame;
                    rf = localFrame;
                    lvl = remoteVideoLayout;
                    rvl = localVideoLayout;
                }
                // The loader is told whether the side's layout is the 25%-wide overlay.
                if (leo != null) {
                    leo.loadBackground(activity, lf, (lvl.widthPercent == 25), listener);
                    lf.setVisibility(View.VISIBLE);
                } else if (remoteFirst) {
                    lf.setBackground(null);
                }
                if (reo != null) {
                    reo.loadBackground(activity, rf, (rvl.widthPercent == 25), listener);
                    rf.setVisibility(View.VISIBLE);
                } else if (localFirst) {
                    rf.setBackground(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Replaces the wake lock for audio-only solo calls; other calls and screens return without
     * touching it.
     */
    private void acquireWakeLock(boolean on) {
        final ChatPanel ctx = this.callSession;
        if (ctx == null || ctx.isVideo) {
            return;
        }
        final Activity an = this.activity;
        if (!(an instanceof SoloCallingActivityApp)) {
            return;
        }
        PowerManager pm = (PowerManager) an.getSystemService(Context.POWER_SERVICE);
        // Any held lock is released first, so at most one lock from this helper is held at a time.
        int wsf = (on? (int)268435466 : PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        wakeLock = pm.newWakeLock(wsf, "aha:audio_tag");
        wakeLock.acquire();
    }
    /**
     * The call's session, shared with the host; it supplies the peer, the profile, the video flag
     * and the start time.
     */
    private final CallMatchController callSession;
    /**
     * False in the arrangement set by startPeerConnection; the overlay click flips it.
     */
    private boolean swapped;
    /**
     * Set by createCameraCapturer and setFrontFacing; read only by updateMirror.
     */
    private boolean frontFacing = true;
    private Intent intent;
    /**
     * Copied from the session at construction; 0 selects the match-screen paths throughout, and 1
     * and 3 pick outcome codes in layoutFor.
     */
    private int callType;
    /**
     * True from onCallStarted until a reset; it gates clicks and the activity result.
     */
    private boolean sessionActive ;
    private ViewGroup remoteFrame ;
    private ViewGroup localFrame;
    /**
     * Held only for audio-only solo calls; released by a finishing layoutFor.
     */
    private PowerManager.WakeLock wakeLock = null;
    private AppRTCClient.RoomConnectionParameters roomParams;
    /**
     * Null outside the match screen.
     */
    private View blurHintView;
    /**
     * Created on the first peer effect; keyed by effect type and holding the newest peer effect of
     * each type.
     */
    private HashMap<Integer, EffectOption> effectsByType;
    /**
     * -1 until a down event; onLocalTouch ignores moves while these are not positive.
     */
    private float touchStartX = -1.0f;
    private float touchStartY = -1.0f;
    private float touchOffsetX = -1.0f;
    private float touchOffsetY = -1.0f;
    private boolean dragging = false;
    /**
     * Set when the callee declines. A caller's call that ends with no duration is then recorded as
     * declined rather than as unanswered.
     */
    private boolean hungup = false;

    /** The callee declined this call. */
    public void onPeerDeclined() {
        hungup = true;
    }
}
