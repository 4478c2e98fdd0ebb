/*
 * Sends a call decline to the server as one encrypted parameter block. The private constructor
 * builds the query string and picks the encryption. declineSync runs it on the current thread,
 * while decline checks connectivity first and hands an ActivityTask to SessionManager.executor. A
 * null token means the stored session id and encryptParams are used. A non-null token replaces the
 * session id and switches to the default key plus an integer param.
 */
package app.network.call;

import app.chat.action.ActivityTask;

import android.content.Context;

import app.chat.CdnConfig;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import com.velbetro.sayhi.SessionManager;

import text.InterpolationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

import app.util.AppUtils;

public final class DeclineCallRequest extends JsonRequest {

    /**
     * Example: token "abc", timestamp "12 34" and kind 2 give "s=abc&d=12+34&k=2&" followed by the
     * stats params, since URLEncoder turns the space into a plus.
     */
    private DeclineCallRequest(int kind, Context context, String timestamp, String token) throws UnsupportedEncodingException {
        super(false, true);
        StringBuilder sb = InterpolationUtils.builderOf("s=");
        sb.append(token != null ? token : BaseRequest.sSessionId);
        sb.append("&d=");
        sb.append(URLEncoder.encode(timestamp, "UTF-8"));
        sb.append("&k=");
        sb.append(kind);
        sb.append("&");
        AppUtils.appendStatsParams(context, sb);
        if (token == null) {
            this.request.addEdParam(EncryptedRequest.encryptParams(sb.toString()));
            // Returning here keeps the token branch from adding a second ed param.
            return;
        }
        this.request.addEdParam(EncryptedRequest.encryptWithDefaultKey(sb.toString()));
        // Only token requests carry this extra integer param alongside the default-key payload.
        this.request.addIntParam(1, "A");
    }

    public static void declineSync(int kind, Context context, String timestamp,
                                   String token) {
        try {
            JsonRequest request = new DeclineCallRequest(kind, context, timestamp, token);
            request.getJSONResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently when offline, using the same check split as DeclineFriendRequest. Otherwise
     * it hands the work to ActivityTask on SessionManager.executor.
     */
    public static void decline(int kind, Context context, String timestamp,
                               String token) {
        if (token == null) {
            if (!BaseRequest.checkConnectivity(context, null)) {
                return;
            }
        } else if (!AppUtils.isNetworkConnected(context)) {
            return;
        }

        Runnable timer = new ActivityTask(kind, context, timestamp, token);
        SessionManager.executor.execute(timer);
    }

    @Override
    protected final String getRequestURL() {
        ExecutorService pool = CdnConfig.executor;
        return "https://calls.example/app/decline";
    }
}
