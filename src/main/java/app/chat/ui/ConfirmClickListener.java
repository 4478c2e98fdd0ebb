package app.chat.ui;

import android.view.View;

import app.util.FaceDetectHelper;

import live.aha.ui.VideoChatViewHelper;

/**
 * The match screen's "remove blur" button: asks the peer to show their face (or clears the blur
 * state for that peer), through VideoChatViewHelper.promptBlurUnlock.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    private final VideoChatViewHelper helper;
    private final boolean blurScreen;
    private final FaceDetectHelper detector;
    private final String peerId;

    public ConfirmClickListener(VideoChatViewHelper helper, boolean blurScreen, FaceDetectHelper detector, String peerId) {
        this.helper = helper;
        this.blurScreen = blurScreen;
        this.detector = detector;
        this.peerId = peerId;
    }

    @Override
    public void onClick(View v) {
        VideoChatViewHelper.promptBlurUnlock(helper, blurScreen, detector, peerId);
    }
}
