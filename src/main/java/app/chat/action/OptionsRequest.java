/*
 * JSON request that sends a signed options call with the session id and apiKey, plus optional
 * flags chosen from the arguments, to the aha_ab path.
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

public final class OptionsRequest extends JsonRequest {

	public OptionsRequest(final Context context, final String apiKey, final String optionId, final boolean forSale, final boolean noAutoDel)
			throws UnsupportedEncodingException {
		super(false, true);
		final StringBuilder sb = InterpolationUtils.createBuilder("s=").append(BaseRequest.getSessionIdIfPossible(context)).append("&d=").append(apiKey).append("&");
		// A non-empty optionId takes priority over forSale, so sm is sent and pts is left out. For
		// example, optionId null with forSale true gives pts=1&.
		if (optionId != null && optionId.length() != 0) {
			sb.append("sm=").append(URLEncoder.encode(optionId, "UTF-8")).append("&");
		} else if (forSale) {
			sb.append("pts=1&");
		}
		// This flag is independent of the branch above and can be combined with either sm or pts.
		if (noAutoDel) {
			sb.append("na=0&");
		}
		AppUtils.appendStatsParams(context, sb);
		InterpolationUtils.appendSignature(sb, request, "ed");
	}

	@Override
	protected String getRequestURL() {
		return CdnConfig.cdnUrl + "aha_ab";
	}
}
