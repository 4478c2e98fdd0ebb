/*
 * Sends a report about a profile to the CDN sop endpoint with gt set to rsc. The constructor
 * URL-encodes the report text, joins it with the profile key and current server time, and encrypts
 * that string into ed.
 */
package app.network.call;

import app.chat.CdnConfig;

import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;

import java.net.URLEncoder;

public final class ReportRequest extends JsonRequest {
	public ReportRequest(final String data, final String profileKey) {
		super(true,true);
		try {
			request.addParam("gt", "rsc");

			final String d = URLEncoder.encode(data, "UTF-8");

			FriendManager.getInstance();
			final long ts = ChatDataHelper.getServerTime();
			final StringBuilder sb = new StringBuilder();
			sb.append("k=").append(profileKey).append("&d=").append(d)
					.append("&vts=").append(ts);
			request.addParam("ed", EncryptedRequest.encryptParams(sb.toString()));

		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

	}

	@Override
	protected String getRequestURL() {
		return CdnConfig.cdnUrl + "sop";
	}
}
