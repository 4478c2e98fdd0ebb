/*
 * Sends a follow or unfollow request for a room key, and the constructor's follow flag picks the
 * endpoint path. When offline, requestFollow reports code 19235 to the callback and sends nothing.
 * Otherwise it hands the work to a RequestTask on the shared executor.
 */
package app.chatroom;

import android.content.Context;

import call.UpdateCallback;
import app.chat.CdnConfig;
import app.util.AppUtils;

import com.melrabex.chatroulette.request.JsonRequest;

public final class FollowRoomRequest extends JsonRequest {

	/**
	 * Read by getRequestURL: true selects the follow path and false the unfollow path.
	 */
	private final boolean follow;

	public FollowRoomRequest(final String roomKey, final boolean follow) {
		super(true, true);
		this.follow = follow;
		request.addParam("k", roomKey);
		request.addParam("f", "a");
		request.addLongParam(System.currentTimeMillis(), "ts");
	}

	public static void requestFollow(Context context, String roomKey, boolean follow, UpdateCallback callback) {
		if (!AppUtils.isNetworkConnected(context)) {
			// no network connection
			callback.onUpdate(19235, null);
			return;
		}
		CdnConfig.executor.execute(new RequestTask(roomKey, follow, callback)); 
	}
	
	@Override
	protected String getRequestURL() {
		return "https://api.roomservice.example/chatroom/" + (follow ? "follow": "unfollow");
	}

}
