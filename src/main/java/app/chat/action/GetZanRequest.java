/*
 * Builds a request for the "getzan" endpoint with category gt and offset sL, plus the current time
 * in milliseconds as vts. Unlike the other requests here, it reads BaseRequest.sSessionId directly
 * and adds no stats parameters.
 */
package app.chat.action;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import text.InterpolationUtils;

public final class GetZanRequest extends JsonRequest {

	public GetZanRequest(final int gt, final int sL) {
		super(false, true);
		final StringBuilder sb = new StringBuilder("s=");
		sb.append(BaseRequest.sSessionId);
		sb.append("&gt=").append(gt);
		sb.append("&of=").append(sL);
		sb.append("&vts=").append(System.currentTimeMillis());
		InterpolationUtils.addParams(sb, request, "ed");
	}

	@Override
	protected final String getRequestURL() {
		return "https://cdn.example/api/getzan";
	}

}
