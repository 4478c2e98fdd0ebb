/*
 * Builds and sends a bonus request whose "d" parameter is the bonus kind and whose "day" parameter
 * is the current local day number. claimBonus checks network and session first and reports a code
 * straight to the callback when either is missing. Otherwise it queues a ChatRoomTask, which calls
 * fetchBonus on the shared executor; fetchBonus builds the request and passes the result and raw
 * response to the callback.
 */
package app.chatroom;

import android.content.Context;

import call.UpdateCallback;
import app.chat.CdnConfig;
import app.room.UserInfoCache;
import app.util.AppUtils;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.ChatDataHelper;

import java.util.TimeZone;

public final class BonusRequest extends JsonRequest {

	private BonusRequest(final int bonusKind) {
		super(true, true);
		// Only kinds 1, 2 and 3 add "d". Any other value sends no kind.
		if (bonusKind == 1) {
			request.addIntParam(1, "d");
		} else if (bonusKind == 2) {
			request.addIntParam(2, "d");
		}else if (bonusKind == 3) {
			request.addIntParam(3, "d");
		}
		long ts;
		try {
			// Server time is preferred. A zero value or a thrown exception falls back to the
			// device clock.
			ts = ChatDataHelper.getServerTime();
			if (ts == 0) {
				ts = System.currentTimeMillis();
			}
		} catch (Exception ee) {
			ts = System.currentTimeMillis();
		}
		TimeZone tz = TimeZone.getDefault();
		long msFromNowToTziDate = tz.getOffset(ts);
		double GMTHours = (msFromNowToTziDate/( 60 * 60 * 1000.00d));

		// local time in millis, counted in whole days
		double ts_hours = ts + GMTHours * 60 * 60 * 1000.0;
		// Example: in a +9 hour zone, getOffset gives 32,400,000 ms and GMTHours is 9.0. A time at
		// 20:00 UTC on day 3 becomes 29 hours into day 3, so hours_days is 4.
		long hours_days = (long) (ts_hours / (24 * 60 * 60 * 1000.0));
		request.addLongParam(hours_days, "day");

		UserInfoCache.ensureHost();
		request.addParam("f", "a");
		request.addLongParam(System.currentTimeMillis(), "ts");
	}

	public static void fetchBonus(final int bonusKind, UpdateCallback callback) {
		try {
			JsonRequest request = new BonusRequest(bonusKind); 
			// This runs on the calling thread. Exceptions are printed and the callback is not
			// invoked.
			callback.onUpdate(request.getJSONResult(), request.response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void claimBonus(Context context, final int bonusKind, UpdateCallback callback) {
		if (!AppUtils.isNetworkConnected(context)) {
			// no network connection
			callback.onUpdate(19235, null);
			return;
		}
		if (!UserInfoCache.isSessionActive()) {
			// not logged in
			callback.onUpdate(103, null);
			return;
		}
		CdnConfig.executor.execute(new ChatRoomTask(bonusKind, callback)); 
	}

	@Override
    protected String getRequestURL(){
         return "https://api.roomservice.example/chatroom/bonus";
    }
}
