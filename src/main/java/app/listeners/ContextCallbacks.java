/*
 * Bundles three callbacks around one shared Context: a WebRTC native-library loader that delegates
 * to PeerConnectionClient, a completion listener that forwards a fetched token string to
 * SessionManager.requestSend, and a face-capture listener that queues the captured photo file for
 * upload.
 */
package app.listeners;

import android.content.Context;

import app.chat.action.PhotoUploadRequest;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velbetro.sayhi.ResultCallback;
import com.velbetro.sayhi.SessionManager;

import common.customview.CameraPreviewHelper;

import java.io.File;

import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.NativeLibraryLoader;

public final class ContextCallbacks implements OnCompleteListener<String>,
        CameraPreviewHelper.FaceDetectionCallback, NativeLibraryLoader {

    @Override
    public final boolean load(String name) {
        return PeerConnectionClient.loadLibrary(context, name);
    }

    public final Context context;

    public ContextCallbacks(Context context) {
        this.context = context;
    }

    @Override
    public final void onComplete(Task<String> task) {
        // A failed or cancelled task is ignored, and getResult is read only after success, where
        // it does not throw.
        if (task.isSuccessful()) {
            final String token = task.getResult();
            SessionManager.requestSend(context, token);
        }
    }

    @Override
    public final void onCaptureFace(File file) {

        final Context c = context;

        PhotoUploadRequest.enqueuePhotoUpload(c, file, new ResultCallback(c, 1));
    }
}
