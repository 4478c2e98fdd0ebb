/*
 * Follows a profile video from recording to playback. A camera is registered so the info screen,
 * started with the camera extra, launches VideoRecorderActivity for a result; the test writes a
 * 2048-byte file and hands its path back as that result. The info screen then uploads it and
 * finishes with the success toast, after which SessionManager.videoDescription holds the clip's
 * name, which VideoViewActivity fetches into the cache under CdnConfig.rootDir.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;

import com.velbetro.sayhi.SessionManager;

import java.io.File;
import java.io.FileOutputStream;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

/**
 * Profile video: the recorder is started with a front camera present, its clip is uploaded and
 * becomes my video, which the player fetches. (Robolectric has no camera device to record with,
 * so the recorder's result is handed back as it would return it.)
 */
@RunWith(RobolectricTestRunner.class)
public class VideoProfileTest extends AppTestBase {

    @Test
    public void recordedClipIsUploadedAndPlays() throws Exception {
        signIn();
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        // Registering camera "1" gives the camera service a device to report when the info screen
        // looks for one.
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        Intent record = new Intent(app(), VideoRecorderInfoActivity.class).putExtra("camera", true);
        VideoRecorderInfoActivity info = Robolectric.buildActivity(VideoRecorderInfoActivity.class, record).setup().get();
        ShadowActivity.IntentForResult recorder = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(VideoRecorderActivity.class.getName(), recorder.intent.getComponent().getClassName());

        // System.nanoTime in the name keeps each run's file distinct in the cache directory.
        File clip = new File(app().getCacheDir(), "clip-" + System.nanoTime() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // 2048 zero bytes; the same size is checked at the end to show the uploaded bytes came
            // back through the player's download.
            out.write(new byte[2048]);
        }
        // The clip's path is returned in EXTRA_REFERRER of the result intent, answering the
        // recorder request captured above.
        shadowOf(info).receiveResult(recorder.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_REFERRER, clip.getAbsolutePath()));
        String done = info.getString(R.string.action_succeed);
        // Both finishing and the success text are required, and the message shows the latest toast
        // when the wait fails.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> info.isFinishing() && done.equals(ShadowToast.getTextOfLatestToast())));
        String url = SessionManager.videoDescription;
        // The stored value must be a bare name ending in .mp4 with no slash, so it is a
        // server-side name and not the local path.
        assertTrue(url, url.endsWith(".mp4") && !url.contains("/"));

        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class,
                new Intent(app(), VideoViewActivity.class).putExtra("v", url)).setup().get();
        assertTrue(waitUntil(() -> player.getSupportFragmentManager().findFragmentByTag("videoview") != null));
        // The cached file is named by the MD5 of that name under CdnConfig.rootDir; its length of
        // 2048 matches the clip written above.
        assertEquals(2048, new File(app.chat.CdnConfig.rootDir, app.util.AppUtils.md5(url)).length());
    }
}
