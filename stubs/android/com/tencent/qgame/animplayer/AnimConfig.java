// Stand-in for the VAP gift-animation player (io.github.tencent:vap, com.tencent.qgame.animplayer): Maven Central does not serve it and it decodes video with MediaCodec/OpenGL, which Robolectric lacks; this keeps its names and reports a play's callbacks without drawing.
package com.tencent.qgame.animplayer;

/** The animation's size and frame info, as the player reads it from the file. */
public class AnimConfig {
    public int width;
    public int height;
    public int fps = 30;
    public int totalFrames;
}
