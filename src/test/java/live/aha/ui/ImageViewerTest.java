/*
 * A test of the picture viewer for a chat picture: double-tap zoom, saving to the gallery, sharing
 * and deleting. A real PNG is written to the cache directory and opened with a long id extra,
 * which must come back in the result when the picture is deleted. The nested shadow stands in for
 * ZoomButtonsController so the viewer can be built under Robolectric.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import com.velbetro.sayhi.profile.ImageViewActivity2;

import common.customview.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The picture viewer of a chat picture: double-tap zoom, save to the gallery, share, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageViewerTest.ShadowZoomButtons.class)
public class ImageViewerTest extends AppTestBase {

    /** Robolectric can't build the framework's zoom button container; the viewer only sets it up and shows it. */
    @Implements(ZoomButtonsController.class)
    public static class ShadowZoomButtons {
        /**
         * The only state kept: setVisible stores it and isVisible returns it.
         */
        private boolean visible;

        /**
         * The empty constructor skips the framework's setup of the zoom buttons.
         */
        @Implementation
        protected void __constructor__(View ownerView) {
        }

        @Implementation
        protected void setZoomSpeed(long speed) {
        }

        @Implementation
        protected void setAutoDismissed(boolean autoDismiss) {
        }

        @Implementation
        protected void setOnZoomListener(ZoomButtonsController.OnZoomListener listener) {
        }

        @Implementation
        protected void setZoomInEnabled(boolean enabled) {
        }

        @Implementation
        protected void setZoomOutEnabled(boolean enabled) {
        }

        @Implementation
        protected void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Implementation
        protected boolean isVisible() {
            return visible;
        }
    }

    /**
     * One tap: down, then up 20 ms later, both at (100, 100).
     */
    private static void tap(View v, long at) {
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void zoomSaveShareDelete() throws Exception {
        signIn();
        // nanoTime keeps the file name apart from pictures made by earlier runs.
        File picture = new File(app().getCacheDir(), "pic-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 400 by 300 PNG is written so the viewer has an image to decode.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent(app(), ImageViewActivity2.class).setData(Uri.parse(picture.getAbsolutePath()));
        // The id 7 must come back in the result when the picture is deleted.
        open.putExtra("live.aha.dt", 7L);
        ImageViewActivity2 viewer = Robolectric.buildActivity(ImageViewActivity2.class, open).setup().get();
        ImageViewTouchBase image = viewer.findViewById(android.R.id.icon);
        assertTrue(waitUntil(() -> image.getDrawable() != null));

        View content = viewer.findViewById(android.R.id.primary);
        long t = SystemClock.uptimeMillis();
        tap(content, t);
        // Two taps 100 ms apart on the content view make a double tap, which must raise the scale
        // above 1.
        tap(content, t + 100);
        assertTrue(waitUntil(() -> image.getScale() > 1f));

        viewer.findViewById(R.id.bt_save).performClick();
        String saved = viewer.getString(R.string.pic_saved);
        assertTrue(waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast())));

        viewer.findViewById(R.id.bt_share).performClick();
        assertTrue(waitUntil(() -> {
            // Sharing may start an ACTION_SEND intent or a chooser wrapping it; peek leaves it
            // queued.
            Intent next = shadowOf(viewer).peekNextStartedActivity();
            return next != null && (Intent.ACTION_SEND.equals(next.getAction())
                    || Intent.ACTION_CHOOSER.equals(next.getAction()));
        }));

        viewer.findViewById(R.id.bt_delete).performClick();
        // Deleting finishes the viewer, removes the file and returns RESULT_OK with the same id.
        assertTrue(viewer.isFinishing());
        assertFalse(picture.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(7L, shadowOf(viewer).getResultIntent().getLongExtra("live.aha.dt", -1));
    }
}
