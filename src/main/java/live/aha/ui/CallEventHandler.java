/*
 * One handler object serves three callback interfaces, and each casts the shared target to the
 * class it expects. Fragment results need a MatchFlipActivityApp and react to a peer's face check.
 * Audio device changes and rendered frames need a VideoChatViewHelper. A given instance is
 * therefore only usable for the callbacks that match the type of its target.
 */
package live.aha.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentResultListener;

import call.ChatPanel;
import app.util.FaceDetectHelper;

import java.util.Objects;
import java.util.Set;

import org.appspot.apprtc.AppRTCAudioManager;
import org.webrtc.AHAEglRenderer;

public final class CallEventHandler implements AHAEglRenderer.FrameListener, AppRTCAudioManager.AudioManagerEvents, FragmentResultListener {
    /**
     * Holds a MatchFlipActivityApp for fragment results and a VideoChatViewHelper for audio and
     * frame callbacks; the cast happens inside each callback.
     */
    public final Object target;

    public CallEventHandler(Object target) {
        this.target = target;
    }

    @Override
    public final void onFragmentResult(String result, Bundle bundle) {
        MatchFlipActivityApp activity = (MatchFlipActivityApp) this.target;
        int pos = MatchFlipActivityApp.DEFAULT_ZERO;
        activity.getClass();
        String peerId = bundle.getString("live.aha.dt");
        boolean faceImage = bundle.getBoolean("live.aha.dt2");
        ChatPanel session = activity.session;
        if (session != null) {
            // The result is acted on only if it names the peer of the current session. A stale
            // result for an earlier peer, or one that arrives with no session, is ignored.
            if (TextUtils.equals(session.getPeerId(), peerId)) {
                // A true "live.aha.dt2" flag reports the face as lost to the FaceDetectHelper
                // singleton, if it exists. A false flag moves on to the next match with reason 5.
                if (faceImage) {

                    FaceDetectHelper detector = FaceDetectHelper.getInstance();
                    if (detector != null) {
                        detector.onFaceLost(peerId);
                    }
                } else {
                    activity.autoNextWithReason(5, null);
                }
            }
        }
    }

    @Override
    public final void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedDevice, Set availableDevices) {
        VideoChatViewHelper host = (VideoChatViewHelper) this.target;

        host.getClass();
        Objects.toString(availableDevices);
        Objects.toString(selectedDevice);
    }

    @Override
    public final void onFrame(Bitmap bitmap) {
        // Each rendered local frame only notifies the helper; the bitmap itself is not passed on.
        VideoChatViewHelper.onLocalFrameReady((VideoChatViewHelper) this.target);
    }
}
