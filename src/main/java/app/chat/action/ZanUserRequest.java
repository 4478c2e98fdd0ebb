/*
 * Sends or withdraws a "zan" for a user id. When logged in, the request uses the real session id
 * with plain "ed" parameters. Otherwise it uses the temporary session id, encrypts the parameters
 * with the default key and marks the request with A=1. sendZan checks the network and the id
 * format, then queues ResultDispatchRunnable on ChatDataHelper.executor.
 */
package app.chat.action;

import android.content.Context;

import app.util.AppUtils;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.velbetro.sayhi.ChatDataHelper;

import text.InterpolationUtils;

import profileui.ProfileReloadHandler;

import live.aha.ui.TrackingInstant;

public final class ZanUserRequest extends JsonRequest {

	public ZanUserRequest(final Context act, final boolean remove, final String userId) {
		super(false, true);
		final StringBuilder sb = new StringBuilder();
		final boolean islogged = TrackingInstant.isLoggedIn();
		sb.append("s=");
		sb.append(islogged ? BaseRequest.sSessionId : BaseRequest.sTmpSessionId).append("&d=").append(userId).append("&");
		// o=1 marks a removal; an add sends no o parameter.
		if (remove) sb.append("o=").append(1).append("&");
		AppUtils.appendStatsParams(act, sb);
		if (islogged) {
			InterpolationUtils.addParams(sb, request, "ed");
		} else {
			// without a session the parameters go out encrypted
			request.addEdParam(EncryptedRequest.encryptWithDefaultKey(sb.toString()));
			request.addIntParam(1, "A");
		}
	}

	public static void sendZan(final Context c, final String hisId, final boolean remove, final ProfileReloadHandler rh) {
		if (!AppUtils.isNetworkConnected(c)) {
			if (rh != null) {
				rh.onUpdate(19235, null);
			}
			return;
		}
		// An id containing anything but digits is dropped silently, without calling rh.
		if (!AppUtils.isAllDigits(hisId)) {
			return;
		}
		ChatDataHelper.executor.execute(new ResultDispatchRunnable(c, hisId, remove, rh));
	}

	@Override
	protected final String getRequestURL() {
		return "https://cdn.example/api/zanuser";
	}

}
