/*
 * Supplies lists of EffectOption for a category gt and caches each list in a static map keyed by
 * gt. loadFilterList answers from the cache when it can and builds fixed local lists for gt 0, 1
 * and 2. For any other gt it fetches from the server on SessionManager.executor through
 * TaskRunnable kind 0, which calls fetchFilters. fetchFilters stores the parsed server list in the
 * cache and passes it to the callback. Every access to filterCache holds the
 * FilterListRequest.class lock.
 */
package app.chat.action;

import android.content.Context;

import app.effect.EffectOption;
import app.util.AppUtils;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.SessionManager;

import text.InterpolationUtils;

import live.aha.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FilterListRequest extends JsonRequest {

	/**
	 * Maps a category gt to its list. The map is created lazily and only read or written while
	 * holding the class lock.
	 */
	private static HashMap<Integer, List<EffectOption>> filterCache;
	/**
	 * Kept so that parseFilters can pass it to each EffectOption it creates.
	 */
	private final Context context;

	/**
	 * Sends the session id, category gt and language code, plus the stats parameters, under "ed".
	 */
	private FilterListRequest(final Context context, final int gt) {
		super(false, true);
		this.context = context;
		final StringBuilder sb = InterpolationUtils.builderOf("s=");
		sb.append(BaseRequest.getSessionIdIfPossible(context))
		  .append("&gt=").append(gt)
		  .append("&lan=").append(AppUtils.getLanguageCode())
		  .append("&");
		AppUtils.appendStatsParams(context, sb);
		InterpolationUtils.addParams(sb, request, "ed");
	}

	public static void fetchFilters(final Context c, final int gt, final UpdateCallback sh) {
		try {
			final JsonRequest r = new FilterListRequest(c, gt);
			final int result = r.getJSONResult();
			if (result == 0) {
				// Parsing happens before the lock is taken, so the JSON work does not block cache
				// readers. A malformed element throws and is reported below as -1.
				final ArrayList<EffectOption> filters = ((FilterListRequest) r).parseFilters();
				synchronized (FilterListRequest.class) {
					if (filterCache == null) {
						filterCache = new HashMap<>();
					}
					filterCache.put(gt, filters);
				}
				sh.onUpdate(result, filters);
			} else {
				sh.onUpdate(result, null);
			}
		} catch (final Exception e) {
			// Any exception is logged and reported to sh as a failure.
			e.printStackTrace();
			sh.onUpdate(-1, null);
		}
	}

	private ArrayList<EffectOption> parseFilters() throws JSONException {
		JSONArray ja = response.getJSONArray("d");
		ArrayList<EffectOption> list = new ArrayList<>();
		// Each element's own "gt" is used rather than the requested category, with "id" as the
		// option key.
		for (int m = 0, n = ja.length(); m < n; ++m) {
			final JSONObject jo = ja.getJSONObject(m);
			list.add(new EffectOption(jo.getInt("gt"), context, jo.getString("id")));
		}
		return list;
	}

	public static void loadFilterList(final Context context, final int gt, final UpdateCallback ec) {
		final List<EffectOption> cached;
		synchronized (FilterListRequest.class) {
			cached = filterCache != null ? filterCache.get(gt) : null;
		}
		// A hit, even an empty list cached from the server, skips both the local lists and the
		// network.
		if (cached != null) {
			ec.onUpdate(0, cached);
			return;
		}

		if (gt == 0) {
			final String[] filterPkgStr = {
					context.getString(R.string.effect_key_no_effect), context.getString(R.string.effect_key_cross_process),
					context.getString(R.string.effect_key_brightness), context.getString(R.string.effect_key_contrast),
					context.getString(R.string.effect_key_documentary), context.getString(R.string.effect_key_duotone),
					context.getString(R.string.effect_key_gamma), context.getString(R.string.effect_key_black_and_white),
					context.getString(R.string.effect_key_hue), context.getString(R.string.effect_key_lamoish),
					context.getString(R.string.effect_key_posterize), context.getString(R.string.effect_key_saturation),
					context.getString(R.string.effect_key_sepia), context.getString(R.string.effect_key_sharpness),
					context.getString(R.string.effect_key_temperature), context.getString(R.string.effect_key_duotone2),
					context.getString(R.string.effect_key_tint), context.getString(R.string.effect_key_vignette),
			};
			final ArrayList<EffectOption> list = new ArrayList<>();
			for (int m = 0, n = filterPkgStr.length; m < n; ++m) {
				list.add(new EffectOption(gt, context, filterPkgStr[m]));
			}
			// A "random" option goes in at index 0, ahead of the 18 listed effects, so the list
			// holds 19 entries.
			list.add(0, new EffectOption(gt, context, "random"));
			synchronized (FilterListRequest.class) {
				if (filterCache == null) {
					filterCache = new HashMap<>();
					filterCache.put(gt, list);
				}
			}
			ec.onUpdate(0, list);
		} else if (gt == 1) {
			final String[] framePkgStr = {
					"frame_flower","frame_astronaut","frame_cinema","frame_noodle","frame_kiss",
					"frame_magazine","frame_photo","frame_photoframe","frame_pit","frame_prison",
					"frame_rose","frame_fart","frame_pants","frame_sexys","frame_jungle",
					"frame_rabbit","frame_iphone"
			};
			final ArrayList<EffectOption> list = new ArrayList<>();
			for (int m = 0, n = framePkgStr.length; m < n; ++m) {
				list.add(new EffectOption(gt, context, framePkgStr[m]));
			}
			// The frame list starts with a "cancel" option followed by the 17 frames, giving 18
			// entries.
			list.add(0, new EffectOption(gt, context, "cancel"));
			synchronized (FilterListRequest.class) {
				if (filterCache == null) {
					filterCache = new HashMap<>();
					filterCache.put(gt, list);
				}
			}
			ec.onUpdate(0, list);
		} else if (gt == 2) {
			final String[] stickerPkgStr = {
					"samiercouple", "aladdin", "arabmarid", "bella", "fishman",
					"kitty", "morgan", "moustache", "mrma", "sandcouple",
					"yellowchicken", "MOJO", "MrGold", "TF", "TM",
					"baby", "banban", "beauty", "black", "bob",
					"chicken", "dorara", "duck", "dxh", "fear",
					"hulk", "love", "nini", "rabbit", "red",
					"rico", "smcat", "sockman", "sockman2", "wanzi", "wildman"
			};
			// Stickers get no leading entry; each of the 36 names becomes one option.
			final ArrayList<EffectOption> list = new ArrayList<>();
			for (int m = 0, n = stickerPkgStr.length; m < n; ++m) {
				list.add(new EffectOption(gt, context, stickerPkgStr[m]));
			}
			synchronized (FilterListRequest.class) {
				if (filterCache == null) {
					filterCache = new HashMap<>();
					filterCache.put(gt, list);
				}
			}
			ec.onUpdate(0, list);
		} else {
			// checkConnectivity is handed ec. When it returns false, nothing is queued.
			if (!BaseRequest.checkConnectivity(context, ec)) return;
			// TaskRunnable kind 0 runs fetchFilters(context, gt, ec) on the executor, so ec is
			// called on that thread.
			SessionManager.executor.execute(new TaskRunnable(context, gt, 0, ec));
		}
	}

	@Override
	protected final String getRequestURL() {
		return "https://cdn.example/api/getfilter";
	}

}
