/*
 * Packs a submit request into one "ed" string for "sop". It holds the session id, the order id and
 * the payload as decimal numbers, the bound number when one is saved, and then the stats params.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import app.chat.CdnConfig;
import app.chat.UserPrefs;
import app.util.AppUtils;
import app.util.Base64Codec;

import java.math.BigInteger;

public final class SubmitRequest extends JsonRequest {

    public SubmitRequest(Context context, String orderId, String data) {

        super(false, true);

        final StringBuilder sb = new StringBuilder();
        sb.append("gt=subm&s=");
        final String sessionId = BaseRequest.sSessionId;
        sb.append(sessionId == null ? "nullSessionId" : sessionId)

                .append("&k=").append(new BigInteger(orderId.getBytes()).toString())
                .append("&u=");
        byte[] payload = data.getBytes();
        sb.append(new BigInteger(Base64Codec.encode(payload.length, payload)).toString())
                .append('&');

        //  已经绑定的hino, 也带上过去
        String hino = UserPrefs.getHiNo(context);
        // Each included part ends with '&', so the stats params always follow a separator.
        if (hino != null && hino.length() > 0) {
            sb.append("h=").append(hino)
                    .append('&');
        }
        AppUtils.appendStatsParams(context, sb);

        request.addParam("ed", sb.toString());

    }

    @Override
    protected final String getRequestURL() {


        return CdnConfig.cdnUrl + "sop";
    }
}
