/*
 * The status is dropped, so verifyBlurToken sees only the data. The helper, key and
 * FaceDetectHelper fixed at construction are passed along unchanged with every call.
 */
package app.listeners;

import call.UpdateCallback;

import app.util.FaceDetectHelper;

import live.aha.ui.VideoChatViewHelper;

/**
 * Passes every update, with its data, to VideoChatViewHelper.verifyBlurToken.
 */
public final class UserDataCallback implements UpdateCallback {
    public final VideoChatViewHelper handler;
    public final String key;
    public final FaceDetectHelper listener;

    public UserDataCallback(VideoChatViewHelper handler, String key, FaceDetectHelper listener) {
        this.handler = handler;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onUpdate(int status, Object data) {
        final VideoChatViewHelper h = handler;
        final String k = key;
        final FaceDetectHelper l = listener;
        VideoChatViewHelper.verifyBlurToken(h, k, l, data);
    }
}
