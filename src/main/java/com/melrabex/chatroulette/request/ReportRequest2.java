/*
 * Report request whose whole query is built inside getRequestURL, so it is rebuilt on every call
 * and sent as "ed" in the URL. Logged-in users are identified by the session id and their query is
 * encrypted with the session key. Other users are identified by the temporary session id and use
 * the default key, marked by "A=1".
 */
package com.melrabex.chatroulette.request;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

import app.chat.CdnConfig;
import live.aha.ui.TrackingInstant;

public final class ReportRequest2 extends JsonRequest {

	private String type;
	private String keyword;
	
	public ReportRequest2(Activity context, String type, String keyword) {
		super(false,false);
		
		this.type = type;
		this.keyword = keyword;
		
		this.context = (Context) context;
	}
	
	private Context context;
	
	@Override
	protected final String getRequestURL() {
		try {
			final ExecutorService exe = CdnConfig.executor;

			final StringBuilder url = new StringBuilder(
					"https://cdn.chat.example/aha/report");
			final StringBuilder sb = new StringBuilder();
			final TrackingInstant application = (TrackingInstant)context.getApplicationContext();
			// Login state is read once, so the session id and the encryption key always match.
			boolean hasLogin = TrackingInstant.isLoggedIn();

			sb.append("s").append("=")
			.append(hasLogin?BaseRequest.sSessionId:BaseRequest.sTmpSessionId)
			.append("&");

			// gt is 1, or 2 when a non-empty keyword is added as wd.
			int gameType = 1;

			sb.append("t").append("=").append(type).append("&");

			final String deviceId = app.util.DeviceId.getDeviceId(context);
			if (deviceId != null && deviceId.length()>0) {
				sb.append("d").append("=").append(deviceId).append("&");
			} else {
				// d is always present, and empty when no device id is available.
				sb.append("d").append("=").append("").append("&");
			}

			if (this.keyword != null && this.keyword.length() != 0) {
				sb.append("wd").append("=")
						.append(URLEncoder.encode(this.keyword, "UTF-8"))
						.append("&");
				gameType = 2;
			}


			sb.append("gt").append("=").append(gameType).append("&");

			final String language = AppUtils.getLanguageCode();
			sb.append("lan").append("=").append(language).append("&");

			AppUtils.appendStatsParams(context, sb);

			// logged-in users use the session key, others the default key
			if(hasLogin){
				url.append("?ed=").append(
						EncryptedRequest.encryptParams(sb.toString()));
			} else {
				url.append("?ed=").append(
						EncryptedRequest.encryptWithDefaultKey(sb.toString()));
				url.append("&A=1");
			}

			return url.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception while building the URL yields null.
		return null;

	}
	
}
