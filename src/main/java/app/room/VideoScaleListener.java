/*
 * Once the media player is prepared, loops the video and scales the VideoView so the video fills
 * it without letterboxing.
 */
package app.room;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

public final class VideoScaleListener implements MediaPlayer.OnPreparedListener {
    public final VideoView videoView;

    public VideoScaleListener(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
        float videoRatio = (float) mp.getVideoWidth() / mp.getVideoHeight();
        View view = this.videoView;
        float viewRatio = (float) view.getWidth() / view.getHeight();
        // For example, a 1920x1080 video in a 1080x1920 view gives 1.778 / 0.5625 ≈ 3.16, so the
        // view stretches about 3.16 times horizontally around its default centre pivot.
        float ratio = videoRatio / viewRatio;
        if (ratio >= 1.0f) {
            view.setScaleX(ratio);
        } else {
            // A relatively taller video keeps its top edge fixed and grows downward, so any
            // cropping happens at the bottom.
            view.setPivotY(0.0f);
            view.setScaleY(1.0f / ratio);
        }
    }
}
