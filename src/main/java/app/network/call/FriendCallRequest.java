/*
 * Asks the server to start a friend call and reports the outcome through an UpdateCallback. send
 * builds the encrypted request, runs it on the calling thread, and passes both the result code and
 * the parsed response to the listener.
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

import app.util.AppUtils;

public final class FriendCallRequest extends JsonRequest {

    private FriendCallRequest(Context context, boolean isVideo, String token) {
        super(false, true);
        StringBuilder sb = InterpolationUtils.builderOf("s=");
        // Example: session "S", token "X" and a voice call give "s=S&t=X&gt=1&" plus stats; a
        // video call sends gt=0. A null token is appended as the text "null".
        sb.append(BaseRequest.sSessionId).append("&t=").append(token).append("&gt=");
        sb.append(isVideo ? 0 : 1);
        sb.append("&");
        AppUtils.appendStatsParams(context, sb);
        this.request.addEdParam(EncryptedRequest.encryptParams(sb.toString()));
    }

    public static void send(Context context, String token, boolean isVideo, UpdateCallback listener) {
        try {
            JsonRequest request = new FriendCallRequest(context, isVideo, token);
            // The listener is required. A null one throws after the request has been sent, and the
            // catch only prints the exception.
            listener.onUpdate(request.getJSONResult(), request.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        ExecutorService pool = CdnConfig.executor;
        return "https://calls.example/app/friendcall";
    }
}
