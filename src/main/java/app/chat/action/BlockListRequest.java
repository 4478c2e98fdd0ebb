/*
 * Fetches a page of blocked entries from the server and passes them to the callback as a list of
 * strings. fetchBlockList builds the request and runs it synchronously with getJSONResult. On
 * result 0 it reads the "d" array; any other result is passed on with a null list.
 */
package app.chat.action;

import android.content.Context;

import app.util.AppUtils;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import text.InterpolationUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public final class BlockListRequest extends JsonRequest {

	/**
	 * The query holds the session id, the offset "of" and then the stats parameters, all packed
	 * into the request under "ed".
	 */
	private BlockListRequest(final Context act, final int of) {
		super(false, true);
		final StringBuilder sb = InterpolationUtils.builderOf("s=");
		sb.append(BaseRequest.getSessionIdIfPossible(act)).append("&of=").append(of).append("&");
		AppUtils.appendStatsParams(act, sb);
		InterpolationUtils.addParams(sb, request, "ed");
	}

	public static void fetchBlockList(final Context act, final int of, final UpdateCallback sh) {
		try {
			final JsonRequest r = new BlockListRequest(act, of);
			final int result = r.getJSONResult();
			if (result == 0) {
				final ArrayList<String> list = new ArrayList<>();
				try {
					JSONArray ja = r.response.getJSONArray("d");
					for (int m = 0, n = ja.length(); m != n; ++m) {
						list.add(ja.getString(m));
					}
				} catch (final Exception e) {
					// keep the entries parsed so far
				}
				sh.onUpdate(0, list);
			} else {
				sh.onUpdate(result, null);
			}
		} catch (final Exception e) {
			// Failures before the callback, such as a network error or a response without "d" as
			// an array, are only printed, and sh is never called.
			e.printStackTrace();
		}
	}

	@Override
	protected final String getRequestURL() {
		return "https://cdn.example/api/blocklist";
	}

}
