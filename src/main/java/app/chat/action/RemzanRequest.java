/*
 * Builds a request for the "remzan" endpoint with the session id, category gt, the value d and the
 * stats parameters, all packed under "ed". Only construction happens here; running it and reading
 * the result are left to the holder of the instance.
 */
package app.chat.action;

import android.app.Activity;

import app.util.AppUtils;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import text.InterpolationUtils;

public final class RemzanRequest extends JsonRequest {

	public RemzanRequest(final int gt, final Activity act, final String de) {
		super(false, true);
		final StringBuilder sb = InterpolationUtils.builderOf("s=");
		sb.append(BaseRequest.getSessionIdIfPossible(act));
		sb.append("&gt=").append(gt);
		sb.append("&d=").append(de);
		sb.append("&");
		AppUtils.appendStatsParams(act, sb);
		InterpolationUtils.addParams(sb, request, "ed");
	}

	@Override
	protected final String getRequestURL() {
		return "https://cdn.example/api/remzan";
	}

}
