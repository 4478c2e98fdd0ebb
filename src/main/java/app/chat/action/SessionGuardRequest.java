/*
 * Builds the request used to send a chat message and chooses its credentials by login state.
 * Logged-in users send the session id through InterpolationUtils.putParam. Other users send a
 * temporary session id encrypted with the default key, plus the flag A=1.
 */
package app.chat.action;

import app.chat.CdnConfig;
import app.util.AppUtils;

import text.InterpolationUtils;

import android.content.Context;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import com.velbetro.sayhi.SessionManager;

import live.aha.ui.TrackingInstant;

import java.util.concurrent.ExecutorService;

public final class SessionGuardRequest extends JsonRequest {

    public final long messageId;

    public SessionGuardRequest(Context context, String messageType, String targetId, int mode, long messageId) {
        super(false, true);
        this.messageId = messageId;
        // Everything up to and including the first underscore is dropped: "u_123" becomes "123"
        // and "a_b_c" becomes "b_c". An id without an underscore is kept as it is, and a null id
        // throws here.
        int pos = targetId.indexOf('_');
        if (pos > -1) {
            targetId = targetId.substring(pos + 1);
        }
        final StringBuilder args = new StringBuilder();
        final ExecutorService executor = SessionManager.executor;
        final boolean isLogin = TrackingInstant.isLoggedIn();
        // The mode travels as "gt", and the query ends with '&' so that the stats parameters
        // append cleanly.
        String oneString = "s=" + (isLogin ? BaseRequest.sSessionId : BaseRequest.sTmpSessionId) + "&d=" + targetId + "&m=" + messageId + "&t=" + messageType + "&gt=" + mode + "&";

        AppUtils.appendStatsParams(context, args.append(oneString));
        if (isLogin) {
            InterpolationUtils.putParam(args, this.request, "ed");
        } else {
            request.addEdParam(EncryptedRequest.encryptWithDefaultKey(args.toString()));
            request.addIntParam(1, "A");
        }
    }

    @Override
    protected String getRequestURL() {
        return CdnConfig.DOMAIN + "app.example/sg";
    }

    @Override
    public long getMessageId() {
        return messageId;
    }
}
