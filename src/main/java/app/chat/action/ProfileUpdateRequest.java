/*
 * Sends a signed profile update built from parallel key and value lists. enqueueProfileUpdate
 * checks connectivity and queues a kind-0 DeferredTask on SessionManager.executor. That task calls
 * updateProfile, which runs the request on the worker thread and reports the status to the
 * callback.
 */
package app.chat.action;

import app.util.AppUtils;
import app.chat.CdnConfig;
import text.InterpolationUtils;
import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.SessionManager;
import call.UpdateCallback;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class ProfileUpdateRequest extends JsonRequest {

	private ProfileUpdateRequest(final Context context, final List<String> keyList, final List<String> valueList) throws UnsupportedEncodingException {
		super(false, true);
		final StringBuilder sb = InterpolationUtils.createBuilder("s=").append(BaseRequest.getSessionIdIfPossible(context)).append("&");
		// Loops over keyList's size, so valueList must be at least as long. Keys are appended raw,
		// and each value is URL-encoded. For example, keys [n, a] with values [Bob Ray, 20] give
		// n=Bob+Ray&a=20&.
		final int count = keyList.size();
		for (int i = 0; i < count; i++) {
			sb.append(keyList.get(i))
				.append("=")
				.append(URLEncoder.encode(valueList.get(i), "UTF-8"))
				.append("&");
		}
		AppUtils.appendStatsParams(context, sb);
		InterpolationUtils.appendSignature(sb, request, "ed");
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void updateProfile(final Context context, final List keyList, final List valueList, final UpdateCallback cb) {
		try {
			final JsonRequest request = new ProfileUpdateRequest(context, keyList, valueList);
			final int stat = request.getJSONResult();
			if (cb != null) {
				// Status 0 passes no data. Any other status passes the server response so the
				// callback can read error details.
				if (stat == 0) {
					cb.onUpdate(stat, null);
				} else {
					cb.onUpdate(stat, request.response);
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void enqueueProfileUpdate(final Context context, final ArrayList<String> key, final ArrayList<String> value, final UpdateCallback cb) {
		if (BaseRequest.checkConnectivity(context, cb)) {
			SessionManager.executor.execute(new DeferredTask(context,key, value, cb,0));
		}
	}

	@Override
	protected String getRequestURL() {
		ExecutorService executor = CdnConfig.executor;
		return "https://cdn.example/aha/updateprofile";
	}
}
