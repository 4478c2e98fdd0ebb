/*
 * Sends a friend-call decline shaped like DeclineCallRequest, except that the kind travels as gt
 * rather than k. decline checks connectivity, then builds and sends the request inside a lambda on
 * ChatDataHelper.executor and prints any failure. Nothing is reported back to the caller.
 */
package app.network.call;

import android.content.Context;

import app.chat.CdnConfig;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import com.velbetro.sayhi.ChatDataHelper;

import text.InterpolationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

import app.util.AppUtils;

public final class DeclineFriendRequest extends JsonRequest {

    /**
     * Example: token null, session id "S", timestamp "a/b" and kind 1 give "s=S&d=a%2Fb&gt=1&"
     * plus stats, then encryptParams. With a token, the session id is replaced by the token, and
     * the default key plus the integer param are used.
     */
    private DeclineFriendRequest(int kind, Context context, String timestamp, String token) throws UnsupportedEncodingException {
        super(false, true);
        StringBuilder sb = InterpolationUtils.builderOf("s=");
        sb.append(token != null ? token : BaseRequest.sSessionId);
        sb.append("&d=");
        sb.append(URLEncoder.encode(timestamp, "UTF-8"));
        sb.append("&gt=");
        sb.append(kind);
        sb.append("&");
        AppUtils.appendStatsParams(context, sb);
        if (token == null) {
            this.request.addEdParam(EncryptedRequest.encryptParams(sb.toString()));
            return;
        }
        this.request.addEdParam(EncryptedRequest.encryptWithDefaultKey(sb.toString()));
        this.request.addIntParam(1, "A");
    }

    public static void decline(int kind, Context context, String timestamp, String token) {
        // Without a token, connectivity is checked through BaseRequest.checkConnectivity; with
        // one, only AppUtils.isNetworkConnected is asked. Either failure returns before anything
        // is queued.
        if (token == null) {
            if (!BaseRequest.checkConnectivity(context, null)) {
                return;
            }
        } else if (!AppUtils.isNetworkConnected(context)) {
            return;
        }
        ChatDataHelper.executor.execute(() -> {
            try {
                // Construction happens on the executor thread, so an encoding exception also lands
                // in this catch.
                new DeclineFriendRequest(kind, context, timestamp, token).getJSONResult();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected final String getRequestURL() {
        ExecutorService pool = CdnConfig.executor;
        return "https://calls.example/app/frienddecline";
    }
}
