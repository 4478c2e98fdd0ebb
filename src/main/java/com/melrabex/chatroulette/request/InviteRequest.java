/*
 * Sends the session id, a friend identifier and stats parameters, encrypted with the session key,
 * to the invite endpoint; a result of 0 removes the stored "referer" preference.
 */
package com.melrabex.chatroulette.request;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.chat.UserPrefs;

public final class InviteRequest extends JsonRequest {

	private InviteRequest(Context context, String friend) {
		super(false,true);
		final StringBuilder sb = new StringBuilder();
		sb.append("s=").append(BaseRequest.getSessionIdIfPossible(context)).append("&");
		// All-digit friend ids are sent as they are; any other value gets the "live.aha.n_"
		// prefix, e.g. "bob" becomes "live.aha.n_bob".
		if(AppUtils.isAllDigits(friend)){
			sb.append("f=").append(friend).append("&");
		}else{
			sb.append("f=").append("live.aha.n_").append(friend).append("&");
		}
		AppUtils.appendStatsParams(context, sb);
		request.addParam("ed", EncryptedRequest.encryptParams(sb.toString()));
	}
	
	public static void sendInvite(Context context, String friend) {
		try {
			if( new InviteRequest(context, friend).getJSONResult() == 0) {
				final int defaultValue = UserPrefs.DEFAULT_VALUE;
				SharedPreferences mPrefs = context.getSharedPreferences("rxs", Activity.MODE_PRIVATE);
				mPrefs.edit().remove("referer").apply();
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, and the referer then stays stored.
			e.printStackTrace();
		}
	}

	@Override
	protected final String getRequestURL() {
		return "https://api.chat.example/aha/ainv";
	}

}
