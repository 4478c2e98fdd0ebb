/*
 * Fetches a list of offer prompts from the CDN sop endpoint. The constructor sets gt to geh and
 * encrypts the offer source and current server time into ed. parseItem turns one JSON object of
 * the response into a PromptMeta, reading top-level fields and a nested d object with its c tag
 * array.
 */
package app.network.call;

import app.chat.CdnConfig;
import app.effect.PromptMeta;

import com.melrabex.chatroulette.request.ArrayRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FetchOfferRequest extends ArrayRequest {
	public FetchOfferRequest(int source) {

		request.addParam("gt", "geh");

		FriendManager.getInstance();
		final long ts = ChatDataHelper.getServerTime();
		final StringBuilder sb = new StringBuilder();
		sb.append("of=").append(source).append("&vts=").append(ts);
		request.addParam("ed", EncryptedRequest.encryptParams(sb.toString()));
	}

	@Override
	protected Object parseItem(JSONObject object) {
		PromptMeta prompt = null;
		try {

			prompt = new PromptMeta();
			prompt.key = object.getString("k");
			prompt.level = object.getInt("st");
			prompt.timestamp = object.getLong("ts");
			// em is the only optional field and defaults to an empty string.
			prompt.label = object.has("em") ? object.getString("em") : "";

			JSONObject data = object.getJSONObject("d");
			// The value is discarded, but the call still makes an item without an integer gt fail.
			data.getInt("gt");
			prompt.imageUrl = data.getString("n");
			prompt.iconUrl = data.getString("link");
			prompt.order = data.getInt("d");
			JSONArray array = data.getJSONArray("c");
			final int length = array.length();
			prompt.tags = new String[length];
			for (int i = 0; i < length; i++) {
				prompt.tags[i] = array.getString(i);
			}

		} catch (Exception e) {
			prompt = null;
			e.printStackTrace();
		}
		return prompt;
	}

	@Override
	protected String getRequestURL() {
		return CdnConfig.cdnUrl + "sop";
	}

}
