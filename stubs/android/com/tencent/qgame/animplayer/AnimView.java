// Stand-in for the VAP gift-animation player (io.github.tencent:vap, com.tencent.qgame.animplayer): Maven Central does not serve it and it decodes video with MediaCodec/OpenGL, which Robolectric lacks; this keeps its names and reports a play's callbacks without drawing.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;

import java.io.File;

/**
 * startPlay(file): a missing or empty file reports onFailed(10001, ...) then onVideoComplete;
 * otherwise onVideoConfigReady (false stops the play), onVideoStart, one onVideoRender per frame
 * (a second's worth, 30 frames, at 30 fps) and onVideoComplete. stopPlay ends a running play with
 * onVideoComplete. Callbacks run on the player's worker thread, as in the real player.
 */
public class AnimView extends FrameLayout {

    public static final int REPORT_ERROR_TYPE_FILE_ERROR = 10001;

    private static final int FRAMES = 30;
    private static final long FRAME_MS = 1000L / 30;

    private final Handler worker;
    private IAnimListener listener;
    private int playId;
    private boolean running;

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        HandlerThread thread = new HandlerThread("anim_player");
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    public void setAnimListener(IAnimListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public void startPlay(File file) {
        final int id;
        synchronized (this) {
            id = ++playId;
            running = true;
        }
        worker.post(() -> {
            IAnimListener l = listener;
            if (file == null || !file.isFile() || file.length() == 0) {
                finish(id, l, true);
                return;
            }
            AnimConfig config = new AnimConfig();
            config.width = getWidth();
            config.height = getHeight();
            config.totalFrames = FRAMES;
            if (l != null && !l.onVideoConfigReady(config)) {
                finish(id, null, false);
                return;
            }
            if (l != null) {
                l.onVideoStart();
            }
            render(id, l, config, 0);
        });
    }

    private void render(int id, IAnimListener l, AnimConfig config, int frame) {
        synchronized (this) {
            if (id != playId || !running) {
                return;
            }
        }
        if (frame >= FRAMES) {
            finish(id, l, false);
            return;
        }
        if (l != null) {
            l.onVideoRender(frame, config);
        }
        worker.postDelayed(() -> render(id, l, config, frame + 1), FRAME_MS);
    }

    private void finish(int id, IAnimListener l, boolean failed) {
        synchronized (this) {
            if (id != playId) {
                return;
            }
            running = false;
        }
        if (l != null) {
            if (failed) {
                l.onFailed(REPORT_ERROR_TYPE_FILE_ERROR, "file not found or empty");
            }
            l.onVideoComplete();
        }
    }

    public void stopPlay() {
        final int id;
        final boolean wasRunning;
        synchronized (this) {
            wasRunning = running;
            running = false;
            id = ++playId;
        }
        if (wasRunning) {
            IAnimListener l = listener;
            worker.post(() -> {
                if (l != null) {
                    l.onVideoComplete();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlay();
        IAnimListener l = listener;
        if (l != null) {
            worker.post(l::onVideoDestroy);
        }
    }
}
