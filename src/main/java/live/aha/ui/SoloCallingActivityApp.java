/*
 * Backs the call screen with WebRTC. configureCall creates the EGL context, inflates the layout,
 * and builds the CallMatchController and VideoChatViewHelper that the base class uses. Pause and
 * resume stop and start the peer connection's video source, and releaseResources frees the EGL
 * context.
 */
package live.aha.ui;

import android.content.Intent;

import app.util.VipBillingManager;

import androidx.core.content.ContextCompat;

import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;

public class SoloCallingActivityApp extends SoloCallingActivity {
    private VipBillingManager rtcHelper;
    /**
     * Necessary objects - required by WebRTC
     */
    EglBase eglBase;

    @Override
    protected final void configureCall(Intent aIntent) {
        eglBase = EglBase.create();
        setContentView(R.layout.activity_solo_calling_app);
        AHASurfaceViewRenderer localView = findViewById(R.id.local_video_view);
        localView.setZOrderMediaOverlay(true);

        rtcHelper = VipBillingManager.getInstance(this);
        // callMode must be set here, because setupViews reads it later.
        callMode = aIntent.getIntExtra("live.aha.dt2", 0);
        callSession = new CallMatchController(this, callMode, isVideo, this.mediaUri, peer, rtcHelper);
        // The time values are passed to the session only when the intent carries them.
        if (aIntent.hasExtra("live.aha.dt5")) {
            callSession.onTimeUpdate(aIntent.getLongExtra("live.aha.dt5", 0), aIntent.getBooleanExtra("live.aha.dt6", false));

        }
        callSession.selectUser(peer);
        callUi = new VideoChatViewHelper(this, getIntent(), callSession, eglBase);

        localView.setBlackScreenColor(ContextCompat.getColor(this, R.color.matching_bkg));

    }

    @Override
    protected final void releaseResources() {
        eglBase.release();
    }

    @Override
    protected final void pauseMedia() {
        PeerConnectionClient p = callUi.peerClient;
        if (p != null) {
            p.stopVideoSource();

        }
    }

    @Override
    protected final void resumeMedia() {
        PeerConnectionClient p = callUi.peerClient;
        if (p != null) {
            p.startVideoSource();


        }
    }

    @Override
    protected final void endCallIfBackgrounded() {

        // Leaving the app ends the call unless the billing helper's dialog is showing or
        // permissions are still pending.
        if ((rtcHelper == null || rtcHelper.getDialog() == null) && !permissionPending) {
            onCallHangUp();
            finish();
        }
    }
}
