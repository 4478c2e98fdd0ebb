// Stand-in for the VAP gift-animation player (io.github.tencent:vap, com.tencent.qgame.animplayer): Maven Central does not serve it and it decodes video with MediaCodec/OpenGL, which Robolectric lacks; this keeps its names and reports a play's callbacks without drawing.
package com.tencent.qgame.animplayer.inter;

import com.tencent.qgame.animplayer.AnimConfig;

/** Callbacks of one play, on the player's worker thread. */
public interface IAnimListener {
    boolean onVideoConfigReady(AnimConfig config);

    void onVideoStart();

    void onVideoRender(int frameIndex, AnimConfig config);

    void onVideoComplete();

    void onVideoDestroy();

    void onFailed(int errorType, String errorMsg);
}
