/*
 * Builds the encrypted body of a call-accept request. The constructor joins the session id,
 * URL-encoded profile key, caller key, a fixed lt of 0 and the stats parameters into one query
 * string, then encrypts it into ed. getRequestURL gives the fixed accept endpoint.
 */
package app.network.call;

import app.util.AppUtils;

import android.content.Context;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import java.net.URLEncoder;

public final class AcceptRequest extends JsonRequest {

	public AcceptRequest(Context context, String profileKey, String callerKey) {
		super(false, true);
		try {
			final StringBuilder sb = new StringBuilder();
			String sid = BaseRequest.sSessionId;
			// With no regular session id the temporary one is sent instead, and the same flag
			// later picks the default-key encryption and adds the extra integer A parameter.
			final boolean tempSession = sid == null;
			if (tempSession) {
				sid = BaseRequest.sTmpSessionId;
			}
			sb.append("s").append("=").append(sid).append("&");
			sb.append("d").append("=");
			sb.append(URLEncoder.encode(profileKey, "UTF-8")).append("&");
			sb.append("f").append("=").append(callerKey).append("&");
			sb.append("lt").append("=0&");
			AppUtils.appendStatsParams(context, sb);

			if (tempSession) {
				request.addParam("ed",
						EncryptedRequest.encryptWithDefaultKey(sb.toString()));
				request.addIntParam(1, "A");
				
			} else {
				request.addParam("ed",
						EncryptedRequest.encryptParams(sb.toString()));
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected String getRequestURL() {
		return "https://cdn.example/aha/accept";
	}

}
