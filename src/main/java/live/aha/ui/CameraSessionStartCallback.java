/*
 * Handles capture-session configuration the same way as the plain session callback. After storing
 * the session and updating the preview, it also posts a UiRunnable of kind 3 to the activity's UI
 * thread.
 */
package live.aha.ui;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;

final class CameraSessionStartCallback extends CameraCaptureSession.StateCallback {

    final VideoRecorderActivity.CameraFragment recorder;

    CameraSessionStartCallback(VideoRecorderActivity.CameraFragment recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        recorder.getActivity();
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        VideoRecorderActivity.CameraFragment.setCaptureSession(recorder, session);
        recorder.updatePreview();
        Activity activity = recorder.getActivity();
        // UiRunnable gets this callback as its target, and kind 3 selects its action.
        UiRunnable runnable = new UiRunnable(this, 3);
        activity.runOnUiThread(runnable);
    }
}
