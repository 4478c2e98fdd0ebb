/*
 * JSON request that sends a signed call with the session id, apiKey as d and keyCode as k,
 * followed by the stats parameters, to the aber path under CdnConfig.cdnUrl.
 */
package app.chat.action;

import app.util.AppUtils;
import app.chat.CdnConfig;
import text.InterpolationUtils;
import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class KeyedSessionRequest extends JsonRequest {

	public KeyedSessionRequest(final Context context, final String apiKey, final String keyCode) throws UnsupportedEncodingException {
		super(false, true);
		final StringBuilder sb = InterpolationUtils.createBuilder("s=").append(BaseRequest.getSessionIdIfPossible(context))
				.append("&d=")
				.append(apiKey)
				.append("&k=")
				.append(URLEncoder.encode(keyCode, "UTF-8"))
				.append("&");
		AppUtils.appendStatsParams(context, sb);
		InterpolationUtils.appendSignature(sb, request, "ed");
	}

	@Override
	protected String getRequestURL() {
		return CdnConfig.cdnUrl + "aber";
	}
}
