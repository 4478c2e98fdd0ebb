/*
 * Receives the camera2 capture-session configuration result for the recorder fragment. On success
 * the session is stored on the fragment before the preview is updated, so the preview update can
 * use it.
 */
package live.aha.ui;

import android.hardware.camera2.CameraCaptureSession;

final class CameraSessionCallback extends CameraCaptureSession.StateCallback {

    final VideoRecorderActivity.CameraFragment recorder;

    CameraSessionCallback(VideoRecorderActivity.CameraFragment recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        // A failure leaves the fragment's stored session and preview unchanged.
        recorder.getActivity();
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        VideoRecorderActivity.CameraFragment.setCaptureSession(recorder, session);
        recorder.updatePreview();
    }
}
