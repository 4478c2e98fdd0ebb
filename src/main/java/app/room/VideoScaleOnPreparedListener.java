/*
 * Prepared listener that compares the aspect ratio of the video with that of the VideoView, and
 * scales the view along one axis to cover it.
 */
package app.room;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.dorraro.voice.RoomEffectPreviewActivity;

public final class VideoScaleOnPreparedListener implements MediaPlayer.OnPreparedListener {
    public VideoScaleOnPreparedListener(VideoView videoView) {
        this.videoView = videoView;
    }

    public final VideoView videoView;

    // Loops the video and scales it to fill the view.
    @Override
    public final void onPrepared(MediaPlayer mp) {
        int none = RoomEffectPreviewActivity.DEFAULT_POSITION;
        mp.setLooping(true);
        float widthRatio =
                (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
        float widthRatio2 =
                (float) videoView.getWidth() / (float) videoView.getHeight();
        // scale is the video aspect over the view aspect. A 16:9 video in a square view gives
        // 1.78, which widens the view about its centre. Below 1, the view is stretched downward
        // from its top edge by 1/scale.
        float scale = widthRatio / widthRatio2;
        if (scale >= 1.0f) {
            videoView.setScaleX(scale);
        } else {
            videoView.setPivotY(0.0f);
            videoView.setScaleY(1.0f / scale);
        }
    }
}
