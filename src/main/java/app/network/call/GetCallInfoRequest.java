/*
 * Fetches a list from the shared CDN sop endpoint and turns each JSON element into a
 * PromptImageSet. The constructor marks the request with gt=gci and attaches the stats string
 * under the name ed through InterpolationUtils.putParam.
 */
package app.network.call;

import android.app.Activity;

import app.chat.CdnConfig;

import com.melrabex.chatroulette.request.ArrayRequest;

import com.velbetro.sayhi.FriendManager;

import app.effect.PromptImageSet;

import text.InterpolationUtils;

import org.json.JSONObject;

import app.util.AppUtils;

public final class GetCallInfoRequest extends ArrayRequest {

    public GetCallInfoRequest(Activity activity) {
        StringBuilder sb = new StringBuilder();
        request.addParam("gt", "gci");
        AppUtils.appendStatsParams(activity, sb);
        FriendManager.getInstance().getClass();
        InterpolationUtils.putParam(sb, request, "ed");
    }

    @Override
    protected final Object parseItem(JSONObject obj) {
        Object pis;
        try {
            pis = new PromptImageSet(obj.getInt("gt"), obj.getString("n"), obj.getInt("d"), obj.getString("link"), obj
                    .getJSONArray("c"));
        } catch (Exception e) {
            e.printStackTrace();
            pis = null;
        }
        return pis;
    }

    @Override
    protected final String getRequestURL() {
        return CdnConfig.cdnUrl + "sop";
    }
}
