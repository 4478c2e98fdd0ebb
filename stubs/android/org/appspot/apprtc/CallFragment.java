// Stand-in for the AppRTC example client's CallFragment (org.appspot.apprtc, never published as a library): the app only implements its call-control callbacks.
package org.appspot.apprtc;

import org.webrtc.RendererCommon;

/** Call controls; the app uses its own views and keeps only the callback interface. */
public class CallFragment {

    /** What the call controls ask of the call. */
    public interface OnCallEvents {
        void onCallHangUp();

        void onCameraSwitch();

        void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);

        void onCaptureFormatChange(int width, int height, int framerate);

        boolean onToggleMic();
    }
}
