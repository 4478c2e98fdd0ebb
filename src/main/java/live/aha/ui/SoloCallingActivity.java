/*
 * Runs a one-to-one audio or video call screen. onCreate reads the peer, room and media URI from
 * the intent and lets the subclass build the call objects in configureCall. It then asks for
 * Bluetooth (above API 30), camera and microphone permissions in turn before setupViews fills the
 * layout. A delayed message on timeoutHandler closes the screen after 45 seconds unless hangUp or
 * switchCamera removes it first. While resumed, a local broadcast receiver handles decline, gift
 * and remote-cancel actions, and while started the activity receives IntBox events from EventBus.
 */
package live.aha.ui;

import android.Manifest;

import call.CallHost;
import call.CallView;
import call.ChatPanel;
import app.chat.NotificationHelper;
import app.effect.GiftItem;
import app.effect.ImageCache;
import app.effect.UserProfile;
import app.util.AnimPack;
import app.util.AppUtils;
import app.util.IntBox;
import app.util.PermissionHelper;
import app.video.VideoCallConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class SoloCallingActivity extends SoloCallingActivityInstant implements CallHost {
    /**
     * The what of the no-response message. onCreate sends it with a 45 s delay, and hangUp,
     * switchCamera and onDestroy remove it.
     */
    private static final int TIMEOUT_SHOW_FLOAT_WINDOW = 1210;
    protected VideoChatViewHelper callUi;
    protected CallMatchController callSession;
    protected UserProfile peer;
    private String roomId;
    protected Uri mediaUri;
    /**
     * Set by the subclass in configureCall before setupViews reads it. Mode 1 plays the looping
     * calling tone and gives the end-call button a HangUpClickListener, and other modes show the
     * connecting text instead.
     */
    protected int callMode;
    private MediaPlayer ringPlayer;
    private TextView statusView;
    private TextView nameView;
    protected TextView pointsView;
    private FrameLayout giftContainer;
    private AnimPack giftAnimator;

    private TextView timerView;
    protected boolean isVideo;


    /** No incoming calls received in this time, go back and exit the activity. */
    private Handler timeoutHandler = new NoResponseHandler();
    private RecyclerView giftList = null;


    /**
     * Time of the last back key press.
     */
    private long lastBackPressMillis = 0;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts that arrive while the
     * screen is paused are not handled here.
     */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // callUi.onPeerDeclined runs for every decline broadcast, but the screen only
                // closes when the id in the extra matches this roomId.
                if (action.equals("aha.friend.decline")) {
                    final String frId = intent.getStringExtra("live.aha.dt");
                    callUi.onPeerDeclined();
                    if (frId.equals(roomId)) {
                        String msg;
                        // The reason code picks the toast: 0 declined, 1 busy, 2 slow network
                        // (with the peer's name), and any other value a generic try-later message.
                        switch (intent.getIntExtra("live.aha.dt2", 0)) {
                            case 0:
                                msg = getString(R.string.call_declined);
                                break;
                            case 1:
                                msg = getString(R.string.call_busy);
                                break;
                            case 2:
                                msg = getString(R.string.call_decline_network_slow, peer.getFallbackName(SoloCallingActivity.this));
                                break;
                            default:
                                msg = getString(R.string.error_try_later);
                        }
                        AppUtils.showLongToast(SoloCallingActivity.this, msg);
                        onCallHangUp();
                        finish();
                    }
                } else if ("aha.gift.receive".equals(action)) {
                    // This inner catch means a malformed gift payload is only logged, and the rest
                    // of the receiver keeps working.
                    try {
                        final String str = intent.getStringExtra("live.aha.dt");
                        JSONObject jobj = new JSONObject(str);
                        GiftItem gi = GiftItem.fromJson(SoloCallingActivity.this, jobj);
                        showGift(gi.image, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (action.equals("aha.friend.remotecel")) {
                    final String str = intent.getStringExtra("live.aha.dt");
                    if (str.equals(roomId)) {
                        // When callMode is not 0, a remote cancel is also saved as a note record
                        // and posted as a missed-call notification before the screen closes.
                        if (callMode != 0) {
                            ChatDataHelper.saveNoteRecord(getContentResolver(), peer.userId, isVideo, 6, mediaUri, null);
                            NotificationHelper.postMissedCall(SoloCallingActivity.this, peer);
                        }
                        AppUtils.showLongToast(SoloCallingActivity.this, R.string.call_canceled);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Filled in the constructor with the three actions the receiver checks for.
     */
    private final IntentFilter receiverFilter;
    /**
     * Stops and releases the player only while it is playing. It then clears the field, so a
     * second call does nothing.
     */
    private void stopRingtone() {
        if (ringPlayer != null && ringPlayer.isPlaying()) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }
    /**
     * Handles any message the same way, whatever its what value: it stops the ringtone, shows the
     * no-response toast if the peer is known, and finishes. Runnables posted on this handler, such
     * as timerTask, run through their own callback and never reach handleMessage.
     */
    final class NoResponseHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            try {
                stopRingtone();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (peer != null) {
                AppUtils.showLongToast(SoloCallingActivity.this, getString(R.string.solo_call_no_response, peer.getFallbackName(SoloCallingActivity.this)));
            }
            finish();
        }
    }
    /**
     * Shows the elapsed time since callSession.lastActive. For example, 125 000 ms becomes 125 s,
     * which is passed to AppUtils.formatDuration. It removes and then reposts itself, so at most
     * one tick is queued. It does nothing when timerView is null, and timerView is only set for
     * audio calls.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public final void run() {
            try {
                if (timerView != null) {
                    int deltaS = (int) ((System.currentTimeMillis() - callSession.lastActive) / 1000);
                    timerView.setText(AppUtils.formatDuration(deltaS));
                    timeoutHandler.removeCallbacks(this);
                    timeoutHandler.postDelayed(this, 1000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private PermissionHelper permissionHelper = null;

    /**
     * Stays true until the microphone permission is granted. The subclass's endCallIfBackgrounded
     * checks it, so leaving the app while a permission dialog is open does not end the call.
     */
    protected boolean permissionPending = true;

    /**
     * Builds the filter once per instance. It holds the same three actions that callReceiver
     * tests.
     */
    public SoloCallingActivity() {
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("aha.friend.decline");
        receiverFilter.addAction("aha.gift.receive");
        receiverFilter.addAction("aha.friend.remotecel");
        this.receiverFilter = receiverFilter;
    }

    protected abstract void configureCall(Intent intent);
    protected abstract void releaseResources();
    protected abstract void pauseMedia();
    protected abstract void resumeMedia();
    protected abstract void endCallIfBackgrounded();

    /**
     * Starts the camera and microphone permission requests.
     */
    public static void startMediaPermissions(SoloCallingActivity a) {
        // Static entry point used by the Bluetooth permission callback in onCreate.
        a.requestMediaPermissions();
    }

    /**
     * A video call asks for the camera (code 106) and then, once that is granted, for the
     * microphone (code 105). An audio call asks only for the microphone. Any result other than 0
     * finishes the activity.
     */
    private void requestMediaPermissions() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(int requestCode, int result) {
                if (result == 0) {
                    switch (requestCode) {
                        // The camera was granted, so the same callback is reused to ask for the
                        // microphone next.
                        case 106:
                            permissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO,
                                    105, this);
                            break;

                        case 105:
                            // Clears permissionPending before the views are built, so
                            // backgrounding the app can now end the call.
                            permissionPending = false;
                            setupViews(SoloCallingActivity.this);
                    }
                } else {
                    finish();
                }
            }

            @Override
            public String getRationaleMessage(int requestCode) {
                String msg;
                switch (requestCode) {
                    case 105:
                        msg = getString(R.string.permission_record_audio_explain);
                        break;
                    case 106:
                        msg = getString(R.string.permission_camera_explain);
                        break;
                    default:
                        msg = "";
                }
                return msg;
            }

            @Override
            public String getDeniedMessage(int requestCode) {
                switch (requestCode) {
                    case 105:
                        return getString(R.string.permission_record_audio_set_in_settings);
                    case 106:
                        return getString(R.string.permission_camera_set_in_settings);
                }
                return "";
            }
        };
        if (isVideo) {
            permissionHelper.requestPermission(Manifest.permission.CAMERA, 106, callback);
        } else {
            permissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO, 105, callback);

        }
    }
    /**
     * Needs callUi, peer and callSession, which configureCall sets in onCreate. It runs only after
     * the microphone is granted.
     */
    static void setupViews(final SoloCallingActivity activity) {
        activity.callUi.attachView(activity.findViewById(R.id.layout_total));

        TextView tvStatus = activity.statusView = activity.findViewById(R.id.tv_call_status);
        // In mode 1, the call layout is applied and the status text shows a video or audio calling
        // label.
        if (activity.callMode == 1) {
            activity.callUi.applyLayout(true);
            if (activity.isVideo) {
                activity.statusView.setText(R.string.calling_video);
            } else {
                activity.statusView.setText(R.string.calling_audio);
            }
            activity.findViewById(R.id.bt_end_call).setOnClickListener(new HangUpClickListener(activity));
        } else {
            tvStatus.setText(R.string.calling_connecting);
            if (activity.isVideo) {
                // In other modes a video call hides the end-call button, while an audio call gets
                // a listener that hangs up and resets.
                activity.findViewById(R.id.bt_end_call).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.bt_end_call).setOnClickListener(new HangUpAndResetListener(activity));
            }
        }

        activity.nameView = activity.findViewById(R.id.tv_name_large);
        activity.nameView.setText(activity.peer.resolveName(activity));

        if (activity.callMode == 1) {
            // MediaPlayer.create returns null if the tone cannot be prepared. In that case no
            // ringtone plays, and stopRingtone copes with the null player.
            activity.ringPlayer = MediaPlayer.create(activity, R.raw.tone_calling);
            if (activity.ringPlayer != null) {
                activity.ringPlayer.setLooping(true);
                activity.ringPlayer.start();
            }
        }

        final ImageView ivAvatar = activity.findViewById(R.id.iv_avatar_large);
        // Video calls hide the avatar and leave timerView null, which keeps timerTask inactive for
        // them.
        if (activity.isVideo) {
            // no avatar shown
            ivAvatar.setVisibility(View.INVISIBLE);
        } else {
            final UserProfile peerUp = activity.peer;
            final String imageFile = peerUp.imageFile;
            // The avatar loads asynchronously, and SoloCallingUpdater receives the image view to
            // update.
            final SoloCallingUpdater upd = new SoloCallingUpdater(activity, ivAvatar);
            UserProfile.loadAvatar(activity, ivAvatar, imageFile, peerUp.gender, upd, true, 0L);
            activity.timerView = activity.findViewById(R.id.tv_audio_timer);
        }

        activity.pointsView = activity.findViewById(R.id.tv_points);
        // Hidden until switchCamera shows it once the call is connected.
        activity.pointsView.setVisibility(View.INVISIBLE);

        // Clicks on the points view go to the call session.
        activity.pointsView.setOnClickListener(activity.callSession);

        ChatDataHelper.showBadgeCount(activity.pointsView);

        activity.giftContainer = activity.findViewById(R.id.gift_anim_container);
    }
    /**
     * Static accessor so code outside this class can stop the ringtone.
     */
    static void silenceRingtone(SoloCallingActivity a) {
        a.stopRingtone();
    }
    @Override
    public final ChatPanel getPanel() {
        return callSession;
    }
    @Override
    public final String getCallId() {
        // Returns null when no session has been created yet.
        ChatPanel sublet = this.callSession;
        return sublet != null ? sublet.getPeerId() : null;
    }

    @Override
    public final CallView getCallView() {
        return callUi;
    }

    /**
     * Returns the status to connecting and cancels the no-response timeout. Without this, the
     * pending 45 s message would close the screen during the hang-up.
     */
    @Override
    public final void hangUp() {
        statusView.setText(R.string.calling_connecting);
        timeoutHandler.removeMessages(TIMEOUT_SHOW_FLOAT_WINDOW);
    }

    /**
     * Switches the screen to the connected state. It stops the ringtone and, for video, swaps the
     * end-call button for the exit button. For audio it shows the timer.
     */
    @Override
    public final void switchCamera() {
        stopRingtone();
        if (isVideo) {
            statusView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            findViewById(R.id.bt_end_call).setVisibility(View.GONE);
            findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);
        } else {
            // now ready to hear your friend's voice
            statusView.setText(R.string.call_audio);
            timerView.setVisibility(View.VISIBLE);
            // The first tick comes after 1 s, and timerTask then reposts itself every second.
            timeoutHandler.postDelayed(timerTask, 1000);
            AppUtils.showLongToast(this, R.string.hint_place_phone_to_ear);
        }


        findViewById(R.id.layout_hidden).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_chat).setVisibility(View.VISIBLE);
        callUi.applyLayout(false);

        final UserProfile fr = callSession.currentUser;
        // The add-buddy button fades in when there is no current user, or when that user has no
        // saved record.
        if (fr != null) {
            if (!ChatDataHelper.hasRecord(this, fr.userId)) {
                View v = findViewById(R.id.bt_add_buddy);
                v.setVisibility(View.VISIBLE);
                v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }

        } else {
            View v = findViewById(R.id.bt_add_buddy);
            v.setVisibility(View.VISIBLE);
            v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
        // Once connected, the no-response timeout must not close the screen.
        timeoutHandler.removeMessages(TIMEOUT_SHOW_FLOAT_WINDOW);


        pointsView.setVisibility(View.VISIBLE);
        View v = findViewById(R.id.bt_gift);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    }
    @Override
    public final void setCallListener(CallView.CallViewListener listener) {
        callUi.setListener(listener);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCallHangUp() {
        callUi.onCallHangUp();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The window flags let the call show and wake the screen over the lock screen and keep the
        // display on.
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        window.addFlags(
                // Allow this Activity to be shown even when the device keyguard is
                // active.
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                // Dismiss a non-secure keyguard once this window is shown.
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                // Keep screen on for the duration of the call. Backlight will be
                // kept on which means the display will not power off.
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                // Once this App's window becomes the top window, this flags will
                // turn the screen on.
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
        // Paired with TrackingInstant.resume at the end of onDestroy.
        TrackingInstant.suspend();
        AppUtils.setTransparentStatusBar(this);
        // Starts the no-response countdown before the permission prompts, so the 45 s includes the
        // time spent on them.
        timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_SHOW_FLOAT_WINDOW, 45_000L);
        final Intent intent = getIntent();
        peer = FriendManager.getFriendFromDb(this, intent.getStringExtra("live.aha.dt"));
        // A missing extra defaults to a video call.
        isVideo = intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true);
        roomId = intent.getStringExtra("org.appspot.apprtc.ROOMID");
        mediaUri = Uri.parse(intent.getStringExtra("live.aha.dt3"));
        if (isVideo) {
            // reads the video call configuration before the call is set up
            int videoMode = VideoCallConfig.mode;
        }

        // Runs after peer, isVideo and mediaUri are set, because the subclass passes them to its
        // call controller.
        configureCall(intent);
        // Above API 30, BLUETOOTH_CONNECT is a runtime permission. The result is ignored, so the
        // media permissions follow whether or not it is granted. registerForActivityResult must be
        // called before the activity is started, which is why it runs here.
        if (Build.VERSION.SDK_INT > 30) {
            if (ContextCompat.checkSelfPermission(SoloCallingActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // ask for Bluetooth first, the media permissions follow once it is answered
                registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), result -> startMediaPermissions(this))
                        .launch(Manifest.permission.BLUETOOTH_CONNECT);
            } else {
                requestMediaPermissions();
            }
        } else {
            requestMediaPermissions();
        }
    }

    @Override
    protected final void onDestroy() {
        // Stops the ringtone and ends the call view before the subclass releases its resources.
        stopRingtone();
        callUi.onCallHangUp();
        callUi.visible = false;


        releaseResources();

        // Ensure that the handler is removed on destroy.
        timeoutHandler.removeMessages(TIMEOUT_SHOW_FLOAT_WINDOW);
        // Removes both the no-response message and any queued timer tick, so neither runs against
        // a destroyed activity.
        timeoutHandler.removeCallbacks(timerTask);
        super.onDestroy();
        TrackingInstant.resume();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Back first closes an open smiley panel. Next, if the session is a single chat, the
            // session handles the hang-up itself. Otherwise two presses are needed to quit.
            case KeyEvent.KEYCODE_BACK:
                if (callSession != null) {
                    final SmileyPanel spanel = callSession.viewHelper;
                    if (spanel != null && spanel.isPanelShowing()) {
                        spanel.togglePanel();
                        return true;
                    }
                    if (callSession.isSingleChat()) {
                        callSession.onHangUp();
                        return true;
                    }
                }

                long now = System.currentTimeMillis();
                // Two presses within 6 s end the call. For example, presses at 0 and 4000 ms quit,
                // while a second press at 7000 ms only shows the toast again and restarts the
                // window.
                if (now - lastBackPressMillis < 6000) {
                    lastBackPressMillis = 0;

                    onCallHangUp();
                    finish();
                } else {
                    lastBackPressMillis = now;
                    AppUtils.showLongToast(SoloCallingActivity.this, R.string.press_again_to_quit);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntBox intbox) {
        try {
            switch (intbox.value) {
                case 1:
                    AppUtils.showLongToast(this, R.string.error_try_later);
                    break;
                case 2:
                    ChatDataHelper.showBadgeCount(pointsView);

            }

        } catch (Exception ex) {
            // ignore errors

        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Marks the call view as not visible and lets the subclass pause its media.
        callUi.visible = false;

        pauseMedia();

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once the helper exists, results go to it so its callback chain can continue with the
        // next request.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, false);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Mirrors onPause: it marks the view visible, resumes media and registers the receiver
        // again.
        callUi.visible = true;
        resumeMedia();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, receiverFilter);
    }
    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so IntBox events are only delivered while the
        // activity is started.
        EventBus.getDefault().register(this);
    }


    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected final void onUserLeaveHint() {
        // Called when the user leaves with Home or by switching apps. The subclass decides whether
        // that ends the call.
        super.onUserLeaveHint();

        endCallIfBackgrounded();

    }

    @Override
    public final void showGift(ImageCache imgc, boolean successful) {
        // The animation pack is created and loaded on first use only, then reused for later gifts.
        if (giftAnimator == null) {
            giftAnimator = new AnimPack(this, this.getPackageName());
            giftAnimator.load();
        }
        // Only successful gifts get a listener, which adds the image to a gift list built once
        // from the session panel.
        ReceivedGiftsActivity.GiftRefreshListener onShown = successful ? () -> {
            ChatPanel panel = callSession;
            if (panel != null) {
                if (giftList == null) {
                    giftList = panel.createGiftList();
                }
                ChatPanel.addGift(giftList, imgc);
            }
        } : null;
        // Gifts that arrive before setupViews binds the container are not animated.
        if (giftContainer != null) {
            ReceivedGiftsActivity.playGiftAnim(this, giftContainer, giftAnimator, imgc.getKey(), onShown, 0);
        }
    }
}
