/*
 * Asks the server to start a call. The constructor builds one encrypted param block. startCall
 * sends it on the calling thread, passes any returned server time to the application's
 * TrackingInstant, and reports only the result code to the listener.
 */
package app.network.call;

import android.content.Context;

import call.UpdateCallback;

import app.chat.CdnConfig;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import text.InterpolationUtils;

import java.util.concurrent.ExecutorService;

import live.aha.ui.TrackingInstant;

import app.util.AppUtils;

public final class StartCallRequest extends JsonRequest {

    private StartCallRequest(Context context, String sessionId, boolean hasVideo, boolean allowPush, String tag) {
        super(false, true);
        StringBuilder sb = InterpolationUtils.builderOf("s=");
        // Example: session "S", sessionId "D", video with allowPush false and tag "x" give
        // "s=S&d=D&gt=0&k=0&t=x&" plus stats. A voice call drops the k pair, and a null tag drops
        // the t pair.
        sb.append(BaseRequest.sSessionId).append("&d=").append(sessionId).append("&gt=");
        sb.append(hasVideo ? 0 : 1);
        sb.append("&");
        if (hasVideo) {
            sb.append("k=");
            sb.append(allowPush ? 1 : 0);
            sb.append("&");
        }
        if (tag != null) {
            sb.append("t=").append(tag).append("&");
        }
        AppUtils.appendStatsParams(context, sb);
        this.request.addEdParam(EncryptedRequest.encryptParams(sb.toString()));
    }

    public static void startCall(Context context, String sessionId, boolean hasVideo, boolean allowPush, String tag, UpdateCallback listener) {
        try {
            JsonRequest request = new StartCallRequest(context, sessionId, hasVideo, allowPush, tag);
            int result = request.getJSONResult();
            // The time update needs result 0 and a pts field. The cast requires the application
            // object to be a TrackingInstant, and a missing ts throws, which skips the listener.
            if (result == 0 && request.response.has("pts")) {
                ((TrackingInstant) context.getApplicationContext())
                        .onTimeUpdated(request.response.getInt("pts"), request.response.getLong("ts"));
            }
            // The listener receives null instead of the response object. Any exception before this
            // line means the listener is never called.
            listener.onUpdate(result, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        ExecutorService pool = CdnConfig.executor;
        return "https://calls.example/app/startcall";
    }
}
