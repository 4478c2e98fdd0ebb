/*
 * Loads another user's profile and keeps the local copies in step. fetchProfile runs the request
 * synchronously and parses it into a UserProfile2. It then updates TrackingInstant.userCache and
 * the stored user record and, when logged in, records the profile's online flag through
 * updateHaveMe. requestProfileAsync checks connectivity and queues an ActionRunnable of kind 2 on
 * ChatDataHelper.executor.
 */
package app.chat.action;

import android.content.Context;
import android.content.SharedPreferences;

import app.chat.CdnConfig;
import app.dispatch.ActionRunnable;
import app.effect.AvatarCache;
import app.effect.UserProfile2;
import app.util.AppUtils;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.ChatDataHelper;

import text.InterpolationUtils;

import live.aha.ui.TrackingInstant;

import org.json.JSONArray;

public final class ProfileRequest extends JsonRequest {

	/**
	 * Only the user id as d and the stats parameters are sent; no session id is included.
	 */
	private ProfileRequest(final Context act, final String id) {
		super(true, true);
		final StringBuilder sb = new StringBuilder("d");
		sb.append("=").append(id).append("&");
		AppUtils.appendStatsParams(act, sb);
		InterpolationUtils.addParams(sb, request, "ed");
	}

	public static void fetchProfile(final Context act, final UpdateCallback r, final String userid) {
		try {
			final JsonRequest rh = new ProfileRequest(act, userid);
			final int result = rh.getJSONResult();
			UserProfile2 profile = null;
			if (result == 0) {
				try {
					profile = UserProfile2.fromJson(rh.response);
				} catch (Exception me) {
					me.printStackTrace();
				}
				if (profile != null) {
					if (TrackingInstant.isLoggedIn()) {
						// The online flag decides whether userid is added to or removed from the
						// persisted set.
						updateHaveMe(act, profile.isOnline(), userid);
					}
					TrackingInstant.userCache.put(profile.getSource().userId, profile.getSource());
					ChatDataHelper.saveUser(act.getContentResolver(), profile.getSource());
				}
			}
			// For a nonzero result, or a profile that fails to parse, r gets a null profile.
			r.onUpdate(result, profile);
		} catch (final Exception e) {
			// Exceptions from the request itself are only printed, and r is not called.
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors AvatarCache.pendingKeys into the "haveME" string of the "rxs" preferences as a JSON
	 * array. The preference is rewritten only when add or remove actually changes the set, so
	 * repeating the same state writes nothing.
	 */
	public static void updateHaveMe(final Context context, final boolean isadd, final String userid) {
		if (isadd) {
			if (AvatarCache.pendingKeys.add(userid)) {
				final SharedPreferences rxs = context.getSharedPreferences("rxs", 0);
				final JSONArray ja = new JSONArray();
				for (String key : AvatarCache.pendingKeys) {
					ja.put(key);
				}
				rxs.edit().putString("haveME", ja.toString()).apply();
			}
		} else {
			if (AvatarCache.pendingKeys.remove(userid)) {
				final SharedPreferences rxs = context.getSharedPreferences("rxs", 0);
				final JSONArray ja = new JSONArray();
				for (String key : AvatarCache.pendingKeys) {
					ja.put(key);
				}
				rxs.edit().putString("haveME", ja.toString()).apply();
			}
		}
	}

	public static void requestProfileAsync(final Context c, final UpdateCallback r, final String userid) {
		if (!BaseRequest.checkConnectivity(c, r)) return;
		ChatDataHelper.executor.execute(new ActionRunnable(c, userid, r, 2));
	}

	@Override
	protected final String getRequestURL() {
		return CdnConfig.cdnUrl + "chat.example/gp";
	}
}
