/*
 * Polls the server for feed entries and collects them in the shared static feedItems list. The
 * static channel and timestamp fields carry the cursor between polls: each successful response
 * replaces them with its "ts" and "c" values, and the next request sends them back. refreshFeed
 * checks connectivity and a size cap, then runs fetchFeed on SessionManager.executor.
 */
package app.chat.action;

import android.app.Application;
import android.content.Context;

import app.chats.ChatsUpdateListener;
import app.effect.Identity;
import app.effect.UserProfile;
import app.util.AppUtils;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import text.InterpolationUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedRequest extends JsonRequest {

	private static String channel;
	private static long timestamp;
	public static ArrayList feedItems;

	private FeedRequest(final Context act) {
		super(false, true);
		// This fallback applies only while channel is still null. After a response, optString
		// yields "" when "c" is absent, and an empty channel leaves the c parameter out.
		if (channel == null) channel = ChatDataHelper.currentId;
		final StringBuilder sb = InterpolationUtils.builderOf("s=");
		sb.append(BaseRequest.getSessionIdIfPossible(act)).append("&g=");
		final int i;
		// The group count maps to g like this: 0 groups sends 1, one group sends 0, and any larger
		// count sends 2.
		switch (SessionManager.groupCount) {
			case 0:
				i = 1;
				break;
			case 1:
				i = 0;
				break;
			default:
				i = 2;
				break;
		}
		sb.append(i)
		  .append("&ts=").append(timestamp)
		  .append("&");
		if (channel != null && channel.length() > 0) {
			sb.append("c=").append(channel).append("&");
		}
		AppUtils.appendStatsParams(act, sb);
		InterpolationUtils.addParams(sb, request, "ed");
	}

	public static void fetchFeed(final Context c, final UpdateCallback sh) {
		try {
			final JsonRequest r = new FeedRequest(c);
			final int result = r.getJSONResult();
			if (result == 0) {
				if (feedItems == null){
					feedItems = new ArrayList();
				}
				JSONArray ja = r.response.getJSONArray("d");
				for (int m = 0, n = ja.length(); m != n; ++m) {
					final JSONObject jo = ja.getJSONObject(m);
					final String id = jo.getString("h");
					final String image = jo.optString("img", "");
					final String country = jo.optString("c", "");
					final String name = jo.getString("n");
					final long updatetimestamp = jo.optLong("ut", 0L);
					final long vipts = jo.optLong("vip", 0L);
					final Identity tmp = new Identity(id, image, country, name, updatetimestamp, vipts);

					// Every entry, including the user's own, is put into trackingMap when it is
					// absent, before the self check below skips it.
					if (SessionManager.trackingMap.containsKey(id) == false) {
						final UserProfile ug = new UserProfile(3, id, name, country);
						ug.setImageFile(image);
						ug.setLastSeen(System.currentTimeMillis());
						SessionManager.trackingMap.put(id, ug);
					}
					if (id.equals(SessionManager.userId)) {
						continue;
					}
					// contains uses Identity's equals, so repeated polls do not add an entry equal
					// to one already held.
					if (!feedItems.contains(tmp)) {
						feedItems.add(tmp);
					}
				}
				timestamp = r.response.getLong("ts");
				channel = r.response.optString("c", "");
			}
			sh.onUpdate(result, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static void refreshFeed(final Application act, final ChatsUpdateListener sh) {
		if (timestamp == -1) sh.onUpdate(0, null);
		if (!BaseRequest.checkConnectivity(act, sh)) return;
		// Once more than 500 items are held, no further fetch is queued.
		if(feedItems != null && feedItems.size() > 500){
			return;
		}
		SessionManager.executor.execute(() -> fetchFeed(act, sh));
	}

	@Override
	protected final String getRequestURL() {
		return "https://cdn.example/api/ft";
	}

}
