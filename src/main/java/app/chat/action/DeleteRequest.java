/*
 * JSON request that sends a signed delete call carrying the session id and the apiKey as d,
 * followed by the stats parameters.
 */
package app.chat.action;

import app.util.AppUtils;
import app.chat.CdnConfig;
import text.InterpolationUtils;
import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import android.app.Activity;

public final class DeleteRequest extends JsonRequest {

	public DeleteRequest(final Activity activity, final String apiKey) {
		super(false, true);
		final StringBuilder builder = InterpolationUtils.createBuilder("s=")
				.append(BaseRequest.getSessionIdIfPossible(activity))
				.append("&d=")
				.append(apiKey)
				.append("&");
		AppUtils.appendStatsParams(activity, builder);
		InterpolationUtils.appendSignature(builder, request, "ed");
	}

	@Override
	protected String getRequestURL() {
		// Unlike the requests with a fixed URL, this one builds its URL from the configurable
		// CdnConfig.cdnUrl prefix.
		return CdnConfig.cdnUrl + "aha_del";
	}
}
