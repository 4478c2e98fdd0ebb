/*
 * Reports the end of a friend session. The constructor picks the session id and the encryption
 * from the login state given by TrackingInstant and from the token. send builds and sends the
 * request on the calling thread with BaseRequest.sTmpSessionId as the token, and prints any
 * failure.
 */
package app.network.call;

import android.app.Activity;
import android.content.Context;

import app.chat.CdnConfig;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import com.velbetro.sayhi.SessionManager;

import java.util.concurrent.ExecutorService;

import live.aha.ui.TrackingInstant;

import app.util.AppUtils;

public final class EndFriendRequest extends JsonRequest {

    private EndFriendRequest(Context context, String timestamp, String fromTime, boolean isPush, String token) {
        super(false, true);
        StringBuilder sb = new StringBuilder();
        ExecutorService executor = SessionManager.executor;
        boolean loggedIn = TrackingInstant.isLoggedIn();
        sb.append("s=");
        String sessionId;
        // Three cases apply. Logged in uses sSessionId. Logged out without a token reads the id
        // saved in shared preferences, falling back to an empty string. Logged out with a token
        // uses sTmpSessionId. The token's own value is never appended.
        if (loggedIn) {
            sessionId = BaseRequest.sSessionId;
        } else if (token == null) {
            sessionId = context.getSharedPreferences("srmt", 0).getString("sId", "");
        } else {
            sessionId = BaseRequest.sTmpSessionId;
        }
        // Example: id "S", timestamp "T", fromTime "F" and isPush true give
        // "s=S&d=T&t=F&push=true&" plus stats.
        sb.append(sessionId).append("&d=").append(timestamp).append("&t=");
        sb.append(fromTime);
        sb.append("&");
        if (isPush) {
            sb.append("push=true&");
        }
        AppUtils.appendStatsParams(context, sb);
        // Encryption follows the login state, not the token. Logged-in requests use encryptParams;
        // all others use the default key plus the integer param.
        if (loggedIn) {
            this.request.addEdParam(EncryptedRequest.encryptParams(sb.toString()));
        } else {
            this.request.addEdParam(EncryptedRequest.encryptWithDefaultKey(sb.toString()));
            this.request.addIntParam(1, "A");
        }
    }

    public static void send(Activity activity, String timestamp, String fromTime, boolean isPush) {
        try {
            // Since the token is sTmpSessionId, the preference fallback above is reached only
            // while that field is null.
            new EndFriendRequest(activity, timestamp, fromTime, isPush, BaseRequest.sTmpSessionId).getJSONResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        ExecutorService pool = CdnConfig.executor;
        return "https://calls.example/app/friendend";
    }
}
