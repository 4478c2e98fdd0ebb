/*
 * Each callback method casts the single target to the type it needs, so an instance works only for
 * the callback that matches the object it was built with, and any other use fails with
 * ClassCastException. The task continuation copies a finished Task's result or exception into a
 * TaskCompletionSource. Face capture queues a photo upload, frame and proximity events go to
 * static VideoChatViewHelper methods, and the activity result calls
 * MatchFlipActivity.requestCameraPermission.
 */
package app.crash;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.banner.SaveResultCallback;
import app.chat.action.PhotoUploadRequest;

import common.customview.CameraPreviewHelper;

import java.io.File;

import live.aha.ui.MatchFlipActivity;
import live.aha.ui.VideoChatViewHelper;

import org.appspot.apprtc.AppRTCAudioManager;
import org.webrtc.AHAEglRenderer;

import androidx.activity.result.ActivityResultCallback;

// Adapts a single target object to several callback interfaces.

public final class CallbackAdapter implements
        com.google.android.gms.tasks.Continuation,
        CameraPreviewHelper.FaceDetectionCallback,
        AHAEglRenderer.FrameListener,
        AppRTCAudioManager.ProximitySensorEvents,
        ActivityResultCallback {

    public final Object target;

    public CallbackAdapter(Object target) { this.target = target; }

    @Override
    public Object then(Task task) {
        TaskCompletionSource tcs = (TaskCompletionSource) target;
        // The trySet methods leave an already completed source unchanged. A failed task with no
        // exception, such as a cancelled one, leaves the source untouched.
        if (task.isSuccessful()) {
            tcs.trySetResult(task.getResult());
        } else if (task.getException() != null) {
            tcs.trySetException(task.getException());
        }
        // Returning null gives any task chained after this continuation a null result.
        return null;
    }

    @Override public void onCaptureFace(File file) {
        Context context = (Context) target;
        // The upload result goes to a SaveResultCallback built on the same context with the value
        // 1.
        PhotoUploadRequest.enqueuePhotoUpload(context, file, new SaveResultCallback(context, 1));
    }

    @Override public void onFrame(Bitmap bitmap) {
        VideoChatViewHelper vh = (VideoChatViewHelper) target;
        // The bitmap is not forwarded; only the helper instance is passed.
        VideoChatViewHelper.onRemoteFrameReady(vh);
    }

    @Override public void onProximitySensorState(boolean isNear) {
        VideoChatViewHelper vh = (VideoChatViewHelper) target;
        VideoChatViewHelper.runOnUiThreadDelayed(vh, isNear);
    }

    @Override
    public void onActivityResult(Object result) {
        MatchFlipActivity act = (MatchFlipActivity) target;
        Boolean ok = (Boolean) result;
        MatchFlipActivity.requestCameraPermission(act);
    }
}
