/*
 * Carries the arguments for one call start and, when run, hands them to StartCallRequest.startCall
 * on the running thread. The constructor accepts only an Activity, but the field keeps it as a
 * plain Context, which startCall uses to reach the application object.
 */
package app.network.call;

import android.app.Activity;
import android.content.Context;

import call.UpdateCallback;

public final class StartCallTask implements Runnable {
    public final Context context;
    public final String sessionId;
    public final boolean hasVideo;
    public final boolean allowPush;
    public final String tag;
    public final UpdateCallback listener;

    public StartCallTask(Activity context, String sessionId, boolean hasVideo, boolean allowPush, String tag, UpdateCallback listener) {
        this.context = context;
        this.sessionId = sessionId;
        this.hasVideo = hasVideo;
        this.allowPush = allowPush;
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public final void run() {
        String tag = this.tag;
        UpdateCallback listener = this.listener;
        StartCallRequest.startCall(context, sessionId, hasVideo, allowPush, tag, listener);
    }
}
