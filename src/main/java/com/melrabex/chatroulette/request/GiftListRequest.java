/*
 * Loads gift items page by page into the shared static gifts list. loadMoreGifts uses the
 * timestamp of the last gift held as the page offset, or none when the list is empty, parses each
 * JSON item into a GiftItem through parseItem, appends the page and reports it to the callback.
 * loadGifts checks connectivity first, answers at once when cached gifts are allowed and present,
 * and otherwise hands the work to a ProfileUpdateTask on the shared executor.
 */
package com.melrabex.chatroulette.request;

import text.InterpolationUtils;
import app.util.AppUtils;
import app.effect.GiftItem;
import app.chat.CdnConfig;
import com.velbetro.sayhi.ChatDataHelper;
import common.fragmentbinding.ProfileUpdateTask;
import call.UpdateCallback;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class GiftListRequest extends ArrayRequest {

    private final Context context;
    /**
     * Shared by all requests and only appended to here, so its last element's timestamp decides
     * where the next page starts.
     */
    public static ArrayList<GiftItem> gifts = new ArrayList<>();
    private GiftListRequest(Context ctx, long timestamp) {
        super();
        context = ctx;
        StringBuilder sb = new StringBuilder();
        sb.append("s=").append(BaseRequest.sSessionId).append("&");
        // A timestamp of 0, used for the first page, leaves out the of parameter.
        if (timestamp > 0) {
            sb.append("of=").append(timestamp).append("&");
        }
        AppUtils.appendStatsParams(ctx,sb);
        InterpolationUtils.putParams(sb, request, "ed");
    }


    public static void loadMoreGifts(final Activity act, final UpdateCallback uc) {
        try {
            long ts;

            if (gifts.size() == 0) {
                ts = 0;
            } else {
                ts = gifts.get(gifts.size() - 1).timestamp;
            }
            GiftListRequest gs = new GiftListRequest(act, ts);
            int result = gs.getJSONResult();

            if (result == 0) {
                ArrayList items = gs.items;
                gifts.addAll(items);
                // An empty page is reported as null rather than as an empty list, so callers can
                // treat null as the end of the list.
                uc.onUpdate(result, items.size() == 0 ? null : items);
            } else {
                uc.onUpdate(result, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGifts(final Activity act, final boolean useCached, final UpdateCallback uc) {
        // check if connectivity exists
        if (!BaseRequest.checkConnectivity(act, uc)) {
            return;
        }

        if (useCached && gifts.size() > 0) {
            // With cached data the callback gets result 0 and null, and no request is made.
            uc.onUpdate(0, null);
            return;
        }
        ChatDataHelper.executor.execute(new ProfileUpdateTask(3, act, uc));
    }

    @Override
    protected Object parseItem(final JSONObject json) throws JSONException {
        return GiftItem.fromJson(context, json);
    }

    @Override
    protected String getRequestURL() {
        return CdnConfig.cdnUrl + "aha.live/get_gift";
    }

}
