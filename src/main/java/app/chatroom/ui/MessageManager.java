package app.chatroom.ui;

import android.graphics.drawable.Drawable;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * Glide target of a level-up message row: plays the downloaded level-up clip once in the row's
 * VideoView, and stops it when the row is recycled or the request is cleared.
 */
final class MessageManager extends CustomViewTarget<VideoView, File> {

    MessageManager(VideoView view) {
        super(view);
    }

    @Override
    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
        VideoView video = getView();
        try {
            video.setVideoPath(resource.getAbsolutePath());
            video.setOnPreparedListener(mp -> mp.setLooping(false));
            video.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        try {
            getView().stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
