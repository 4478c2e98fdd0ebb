package app.dispatch;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppUtils;
import app.util.FaceDetectHelper;
import call.UpdateCallback;

import org.webrtc.EglBase;

/**
 * Work handed to another thread: the location lookup (callback, context, preferences, kind 8)
 * and, on the face detector's handler thread, its EGL setup (kind 8, helper, shared context).
 */
public final class FrameHandlerTask implements Runnable {
    private final int kind;
    private final boolean helperTask;
    private final Object first;
    private final Object second;
    private final Object third;

    public FrameHandlerTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.helperTask = false;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public FrameHandlerTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.helperTask = true;
        this.first = first;
        this.second = second;
        this.third = null;
    }

    @Override
    public void run() {
        if (kind != 8) {
            return;
        }
        if (helperTask) {
            initEgl();
        } else {
            AppUtils.resolveLocation((UpdateCallback) first, (Context) second, (SharedPreferences) third);
        }
    }

    private void initEgl() {
        FaceDetectHelper.initEgl((FaceDetectHelper) first, (EglBase.Context) second);
    }
}
