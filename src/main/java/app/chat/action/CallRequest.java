/*
 * Builds and sends a call request. The constructor assembles a query from the session id, the
 * filter settings, the advertising ID when one is available and the stats parameters, then hands
 * it to InterpolationUtils.putParam as the "ed" parameter. requestCall performs the whole exchange
 * synchronously and reports the result code and response to the callback.
 */
package app.chat.action;

import app.chat.CdnConfig;
import app.util.AppUtils;

import text.InterpolationUtils;

import android.app.Activity;
import android.content.Context;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import call.UpdateCallback;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

public final class CallRequest extends JsonRequest {

    private CallRequest(Context context, int i, String s, boolean b, boolean last, boolean auto) {
        super(false, true);
        final StringBuilder sb = InterpolationUtils.createBuilder("s=")
                .append(BaseRequest.getSessionIdIfPossible(context))
                .append("&sn=1&");
        appendParams(sb, i, s, b, last, auto);

        // The advertising-ID lookup is a blocking Play services call that throws on the main
        // thread; any failure, or an empty ID, just leaves "rdid" out of the query.
        try {
            final String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            if (adId != null && !adId.isEmpty()) {
                sb.append("rdid=").append(URLEncoder.encode(adId, "UTF-8")).append('&');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.appendStatsParams(context, sb);
        InterpolationUtils.putParam(sb, this.request, "ed");

    }


    public static void requestCall(
            Activity activity,
            int gender,
            String region,
            boolean constellationOverlap,
            boolean gvPref,
            boolean gtAll,
            UpdateCallback updateCallback) {
        // If building or sending fails, the exception is only printed and the callback is never
        // invoked.
        try {
            final CallRequest request = new CallRequest(activity, gender, region, constellationOverlap, gvPref, gtAll);
            updateCallback.onUpdate(request.getJSONResult(), request.response);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each pair ends with '&' so that later appends continue the query. For gender 1, region "US",
     * both flags true and gtAll false, this writes g=1&gt=1&lan=<code>&a=US&k=3&; gtAll true would
     * give gt=0 instead.
     */
    public static void appendParams(StringBuilder sb, int gender, String region, boolean constellationOverlap, boolean gvPref, boolean gtAll) {
        final int k = constellationOverlap ? 1 : 0;
        final String lan = AppUtils.getLanguageCode();
        // "k" carries flags: bit 1 for constellationOverlap, bit 2 for gvPref
        sb.append("g").append("=").append(gender).append("&")
                .append("gt").append("=").append(gtAll ? 0 : 1).append("&")
                .append("lan").append("=").append(lan).append("&")
                .append("a").append("=").append(region).append("&")
                .append("k").append("=").append(gvPref ? k | 0x2 : k).append("&");
    }

    @Override
    protected String getRequestURL() {
        final ExecutorService executor = CdnConfig.executor;
        return "https://cdn.example/api/call";
    }
}
