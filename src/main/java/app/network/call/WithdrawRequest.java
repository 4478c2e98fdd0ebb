/*
 * Asks the server to withdraw a chosen item to an email address. requestWithdraw builds the
 * request, gets the code from getJSONResult and forwards only that code to the callback. The
 * private constructor encrypts the session id, item key, URL-encoded email, a fixed USD currency
 * and the stats parameters into ed.
 */
package app.network.call;

import app.util.AppUtils;

import android.content.Context;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final public class WithdrawRequest extends com.melrabex.chatroulette.request.JsonRequest {
	
	public static void requestWithdraw(final Context context,final String key, final String email, UpdateCallback callback) {
		try {
			final JsonRequest req = new WithdrawRequest(context, key, email);
			final int rc = req.getJSONResult();
			// Unlike WithdrawItemRequest, a null callback is accepted here and simply gets no
			// result.
			if(callback!=null) {
				callback.onUpdate(rc,null);
			}
		} catch (Exception e) {
			// Failures, including an encoding exception thrown by the constructor, are reported as
			// code 159.
			e.printStackTrace();
			if(callback!=null) {
				callback.onUpdate(159,null);
			}
		}
	
		
	}

	private WithdrawRequest(Context context, String k, String email) throws UnsupportedEncodingException {
		super(false, true);
		StringBuilder sb = new StringBuilder();
		sb.append("s=").append(BaseRequest.sSessionId).append("&k=").append(k)
		.append("&em=").append(URLEncoder.encode(email,"UTF-8")).append("&currency=USD&");
		AppUtils.appendStatsParams(context, sb);
		request.addParam("ed", EncryptedRequest.encryptParams(sb.toString()));

	}

	@Override
	protected String getRequestURL() {
		return "https://cdn.example/aha/withdraw_request";
	}

}
