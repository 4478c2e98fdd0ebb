/*
 * Keeps the session id and clock offset in static fields shared by every request, and gives each
 * request its own HttpRequest, which gets the "s" parameter at construction when a session id is
 * wanted and already known. Static helpers check login and network, and read or store the id and
 * offset, falling back to SharedPreferences.
 */
package com.melrabex.chatroulette.request;

import app.util.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;

import call.UpdateCallback;

import live.aha.ui.TrackingInstant;

import app.chat.UserPrefs;

public abstract class BaseRequest {
	protected static final String TAG = "IRequest";

	public static String sSessionId, sTmpSessionId;
	public static long sTSOffset;

	protected final boolean mAddSessionId;
	protected final HttpRequest request = new HttpRequest();

	protected BaseRequest(boolean withSessionId) {
		mAddSessionId = withSessionId;

		// The id is copied into the params only here, so an id set after construction is not sent
		// by this request.
		if (withSessionId && sSessionId != null) {
			request.addParam("s", sSessionId);
		}
	}

	protected abstract String getRequestURL();

	public String getResponseString() {
		return request.lastResponse;
	}

	/**
	 * Reports 103 to the callback when not logged in and 19235 when there is
	 * no network.
	 */
	public static boolean checkConnectivity(Context context,
			UpdateCallback callback) {
		if (TrackingInstant.isLoggedIn()) {
			if (AppUtils.isNetworkConnected(context)) {
				return true;
			} else {
				if (callback != null)
					callback.onUpdate(19235, null);
			}
		} else if (callback != null)
			callback.onUpdate(103, null);
		return false;
	}

	public static long getTSOffset(Context context) {
		// Zero counts as unset, so the stored "toff" value is read, or 0 if it was never saved.
		if (sTSOffset != 0)
			return sTSOffset;

		return context.getSharedPreferences("rxs",
				Context.MODE_PRIVATE).getLong("toff", 0);
	}

	public static String getSessionIdIfPossible(Context context) {
		if (sSessionId != null && sSessionId.length() > 0)
			return sSessionId;

		int defaultValue = UserPrefs.DEFAULT_VALUE;

		SharedPreferences mPref = context.getSharedPreferences("srmt",
				Context.MODE_PRIVATE);
		// With an empty default, a missing key and an empty stored id both end in null.
		String sId = mPref.getString("sId", "");
		if (sId != null && sId.length() > 0) {
			return sId;
		}

		return null;
	}

	public static void setSessionId(String sessionId) {
		sSessionId = sessionId;
	}

	public static void setSessionIdAndTimeStamp(Context context,
			String sessionId, long ts) {
		setSessionId(sessionId);
		// Only writes when ts is nonzero and differs from the current offset by more than 5000;
		// with offset 10000 and ts 12000 the write is skipped, yet the static field still becomes
		// 12000.
		if (ts != 0 && Math.abs(ts - sTSOffset) > 5000) {
			SharedPreferences pref = context.getSharedPreferences(
					"rxs", Context.MODE_PRIVATE);
			pref.edit().putLong("toff", ts).apply();
		}
		sTSOffset = ts;
	}
}
