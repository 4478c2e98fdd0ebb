/*
 * Opens the camera recorder and uploads what it records. It sets no layout of its own. On create
 * it checks login and the camera count, then starts VideoRecorderActivity for a result. When that
 * result comes back OK, it shows progress and queues a MultiTaskRunnable upload of the recorded
 * file on SessionManager.executor, reporting through a DispatchUpdateListener. A missing login, no
 * camera or a non-OK result finishes the activity.
 */
package live.aha.ui;

import app.util.AnimHelper;
import app.util.AppUtils;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import java.io.File;
import java.util.concurrent.ExecutorService;

import app.chat.action.MultiTaskRunnable;

import app.listeners.DispatchUpdateListener;

public class VideoRecorderInfoActivity extends AppCompatActivity {

    private static final int REQUEST_VIDEO_CAPTURE = 101;
    public static final int MODE_DEFAULT = 0;



    @Override
    protected final void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);



        ExecutorService executor = SessionManager.executor;
        // Without a session id, it shows a toast and closes before touching the camera.
        if ( !TrackingInstant.isLoggedIn() ) {
            AppUtils.showShortToast(this, R.string.error_not_connected);
            finish();
            return;
        }

        // 检查是否有相机，以及相机数量。
        // 检查camera
        int defaultCameraId;

        Intent intent = getIntent();
        // A missing "camera" extra counts as false, the same as an explicit false.
        boolean front = intent.hasExtra("camera")
                && intent.getBooleanExtra("camera", false);



        // Despite its name, defaultCameraId holds a camera count. For front-camera requests it
        // counts Camera2 ids and falls back to the legacy count on CameraAccessException. For
        // example, two ids give 2 and pass the check below; zero gives 0, shows a toast and
        // finishes.
        if ( front ) {
            CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
            // Get the list of available camera manager
            try {
                String[] cameraIds = manager.getCameraIdList();
                defaultCameraId = cameraIds.length;
            } catch (CameraAccessException e) {
                e.printStackTrace();
                defaultCameraId = -1;
            }
            if ( defaultCameraId < 0 ) {
                defaultCameraId = Camera.getNumberOfCameras();
            }
        } else {
            defaultCameraId = Camera.getNumberOfCameras();
        }

        if ( defaultCameraId < 1 ) {
            AppUtils.showShortToast(this, R.string.error_camera_not_found);
            finish();
            return;

        }

        // The front flag is passed on to the recorder, and the transition is applied right after
        // the start.
        Intent intentx = new Intent(this, VideoRecorderActivity.class);
        intentx.putExtra("camera", front);
        startActivityForResult(intentx,REQUEST_VIDEO_CAPTURE);
        AnimHelper.applyBackTransition(this);
     }

    // 获取拍摄的视频
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for request code 101 are handled here; all others go to super.
        if (REQUEST_VIDEO_CAPTURE == requestCode) {
            if ( resultCode == RESULT_OK ) {

                intent.getData();

                // Creating a progress dialog
                ChatDataHelper.showProgress(this);

                // Get the file
                File file = new File(intent.getStringExtra(Intent.EXTRA_REFERRER));
                // The listener is created with selector 2, and the same listener is passed to the
                // connectivity check and to the upload task.
                DispatchUpdateListener listener = new DispatchUpdateListener(this, 2);

                // The upload is queued only when checkConnectivity returns true. In both cases the
                // activity stays open with the progress shown.
                if (BaseRequest.checkConnectivity(this, listener)) {

                    SessionManager.executor.execute(new MultiTaskRunnable(this, file, listener, 1));
                }
                return;
            }
            // Any non-OK result, such as a cancelled recording, closes the activity.
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
