/*
 * JSON request that sends a signed block or unblock call. The query carries the session id, the
 * target id as h, and d, followed by the shared stats parameters.
 */
package app.chat.action;

import app.util.AppUtils;
import app.chat.CdnConfig;
import text.InterpolationUtils;
import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

public final class BlockUserRequest extends JsonRequest {

    public BlockUserRequest(final Activity activity, final boolean block, final String hiId) {
        super(false, true);
        final StringBuilder builder = InterpolationUtils.createBuilder("s=")
                .append(BaseRequest.getSessionIdIfPossible(activity))
                .append("&h=")
                .append(hiId)
                .append("&d=")
                .append(block ? 0 : 1)
                .append("&");
        AppUtils.appendStatsParams(activity, builder);
        // Runs after appendStatsParams, so the builder is complete when it is passed with the
        // inherited request field and the "ed" key.
        InterpolationUtils.appendSignature(builder, request, "ed");
    }

    @Override
    protected String getRequestURL() {
        ExecutorService executor = CdnConfig.executor;
        return "https://cdn.example/aha/block";
    }
}
