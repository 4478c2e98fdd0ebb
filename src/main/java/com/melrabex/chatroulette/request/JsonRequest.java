/*
 * Sends one JSON request, keeps the parsed reply in response for subclasses and getMessageId, and
 * returns the server's "r" code. The plain getJSONResult goes through fetchJson, whose
 * null-on-failure becomes 128; the timed variant goes through requestJson and reports exceptions
 * as 888.
 */
package com.melrabex.chatroulette.request;

import java.net.UnknownHostException;

import org.json.JSONObject;

import app.chat.CdnConfig;

public abstract class JsonRequest extends BaseRequest {
	/**
	 * Passed as the get flag to both request methods; false sends a POST with params in the body.
	 */
	private final boolean mIsGet;

	public JsonRequest(boolean addSessionId, boolean getRequest) {
		super(addSessionId);
		mIsGet = getRequest;
	}

	protected JSONObject getJSON() {
		return request.fetchJson(getRequestURL(), mIsGet);
	}

	public JSONObject response;

	/**
	 * Returns the server's "r" code, 103 when a needed session id is missing,
	 * 128 when there is no response and 888 on failure.
	 */
	public int getJSONResult() {
		int mResponse;
		try {
			// The session id is only required when the subclass asked for one; without it no
			// network call is made.
			if (!mAddSessionId || sSessionId != null) {
				this.response = getJSON();
				if (response == null)
					return 128;
				mResponse = response.getInt("r");
			} else {
				mResponse = 103;
			}
		} catch (Exception e) {
			mResponse = 888;
			e.printStackTrace();
		}
		return mResponse;
	}

	/**
	 * Returns the reply's "ts" value, or 0 when there is no reply or no such field.
	 */
	public long getMessageId() {
		try {
			return response.getLong("ts");
		} catch (Exception e) {

		}
		return 0;
	}

	public int getJSONResult(int timeout) {
		int mResponse;
		try {
			if (false) {
				// lets the UnknownHostException handler below compile
				throw new UnknownHostException();
			}
			if (!mAddSessionId || sSessionId != null) {
				this.response = request.requestJson(getRequestURL(), timeout,
						mIsGet);
				// requestJson never returns null, so there is no 128 case here; a reply without
				// "r" throws and ends in 888.
				mResponse = response.getInt("r");
			} else {
				mResponse = 103;
			}
		} catch (UnknownHostException e) {
			// retry once against the fallback host
			if (getRequestURL().startsWith(CdnConfig.cdnUrl)) {
				// This assignment changes the shared cdnUrl, so later requests also use the
				// fallback host.
				CdnConfig.cdnUrl = "https://api.example/";
				try {
					this.response = request.requestJson(getRequestURL(),
							timeout, mIsGet);
					return this.response.getInt("r");
				} catch (Exception e1) {
					e1.getMessage();
					e1.printStackTrace();
				}
			}
			return 888;
		} catch (Exception e) {
			mResponse = 888;
			e.printStackTrace();
		}
		return mResponse;
	}
}
