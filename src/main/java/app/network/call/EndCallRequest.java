/*
 * Reports the end of a call together with its duration. The constructor builds one encrypted param
 * block. endCall sends it on the calling thread and forwards the result code and response to an
 * optional listener. send wraps the same arguments in an EndCallTask and queues it on
 * ChatDataHelper.executor, which then calls endCall.
 */
package app.network.call;

import app.chat.action.CallRequest;

import android.app.Activity;
import android.content.Context;

import call.UpdateCallback;

import app.chat.CdnConfig;
import app.chat.UserPrefs;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import com.velbetro.sayhi.ChatDataHelper;

import text.InterpolationUtils;

import java.util.concurrent.ExecutorService;

import app.listeners.MatchResponseHandler;

import app.util.AppUtils;

public final class EndCallRequest extends JsonRequest {

    /**
     * Example: timestamp "T", duration 42 and isFriend false give "s=<id>&d=T&du=42&" plus stats.
     * With isFriend true, "sn=1&" and the CallRequest params go in before the stats. The timestamp
     * is appended as given.
     */
    private EndCallRequest(Context context, String timestamp, int duration, boolean isFriend) {
        super(false, true);
        StringBuilder sb = InterpolationUtils.builderOf("s=");
        sb.append(BaseRequest.getSessionIdIfPossible(context));
        sb.append("&d=");
        sb.append(timestamp);
        sb.append("&du=");
        sb.append(duration);
        sb.append("&");
        if (isFriend) {
            sb.append("sn=1&");
            CallRequest.appendParams(sb, UserPrefs.getState(), UserPrefs.getRegion(context),
                    UserPrefs.isNotReady(),
                    false, true);
        }
        AppUtils.appendStatsParams(context, sb);
        // There is no token branch here, so encryptParams is always used.
        this.request.addEdParam(EncryptedRequest.encryptParams(sb.toString()));
    }

    public static void endCall(Activity activity, String timestamp, int duration, boolean isReady,
                               boolean sub, UpdateCallback listener) {
        try {
            // The isReady argument becomes the constructor's isFriend, so it decides whether the
            // sn block is sent.
            JsonRequest request = new EndCallRequest(activity, timestamp, duration, isReady);
            int result = request.getJSONResult();
            // A null listener is allowed; the request still goes out and its result is dropped.
            if (listener != null) {
                listener.onUpdate(result, request.response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void send(Activity activity, String timestamp, int duration, boolean isMale,
                                    boolean sub, MatchResponseHandler listener) {
        // isMale travels through EndCallTask as its flagA and ends up as isFriend in the
        // constructor.
        Runnable timer = new EndCallTask(activity, timestamp, duration, isMale, sub, listener);
        ChatDataHelper.executor.execute(timer);
    }

    @Override
    protected final String getRequestURL() {
        ExecutorService pool = CdnConfig.executor;
        return "https://calls.example/app/endcall";
    }
}
