package profileui;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

/**
 * Ends one gift animation: takes the gift picture out of the container, clears the dimmed
 * background when the animation had one (dimColor not 0) and tells the listener, if any.
 */
public final class GiftEndRunnable implements Runnable {
    private final int dimColor;
    private final FrameLayout layout;
    private final ImageView imageView;
    private final ReceivedGiftsActivity.GiftRefreshListener listener;

    public GiftEndRunnable(int dimColor, FrameLayout layout, ImageView imageView,
                           ReceivedGiftsActivity.GiftRefreshListener listener) {
        this.dimColor = dimColor;
        this.layout = layout;
        this.imageView = imageView;
        this.listener = listener;
    }

    @Override
    public void run() {
        imageView.clearAnimation();
        layout.removeView(imageView);
        if (dimColor != 0) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }
}
