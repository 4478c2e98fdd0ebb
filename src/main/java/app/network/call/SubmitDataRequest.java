/*
 * Submits a mode and score with a subject to the CDN sop endpoint under gt crw. The constructor
 * URL-encodes the subject and encrypts d, pts, em and the server time vts into ed.
 */
package app.network.call;

import app.chat.CdnConfig;

import com.melrabex.chatroulette.request.EncryptedRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;

import java.net.URLEncoder;

public final class SubmitDataRequest extends com.melrabex.chatroulette.request.JsonRequest{

	public SubmitDataRequest(int mode, long score, String subject) {
		super(true,true);
		try {
			request.addParam("gt", "crw");



			final String em = URLEncoder.encode(subject, "UTF-8");
			
			FriendManager.getInstance();
			final long ts = ChatDataHelper.getServerTime();
			final StringBuilder sb = new StringBuilder();
			sb.append("d=").append(mode).append("&pts=").append(score)
			.append("&em=").append(em).append("&vts=").append(ts);
			request.addParam("ed", EncryptedRequest.encryptParams(sb.toString()));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	@Override
	protected String getRequestURL() {
		return CdnConfig.cdnUrl + "sop";
	}
}
