/*
 * Builds a session request to "apz". It sends the current session id, the id and the payload as
 * decimal numbers, fixed flags, and the bound number when one is saved.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import app.chat.CdnConfig;
import app.chat.UserPrefs;
import app.util.Base64Codec;

import java.math.BigInteger;

public final class SessionRequest extends JsonRequest {

    private static final int SM_STATUS_NORMAL = 0;

    public SessionRequest(Context context, String id, String s) {
        super(false, false);

        final String sessionId = BaseRequest.sSessionId;

        // A missing session id is sent as the literal "nullSessionId".
        request.addParam("s", (sessionId == null ? "nullSessionId" : sessionId));
        request.addIntParam(SM_STATUS_NORMAL, "type");

        // The id's bytes are read as one signed big-endian number, so "AB" becomes 16706; an empty
        // id throws NumberFormatException.
        request.addParam("d", new BigInteger(id.getBytes()).toString());

        byte[] payload = s.getBytes();
        request.addParam("u", new BigInteger(Base64Codec.encode(payload.length, payload)).toString());
        request.addIntParam(1, "PKG");
        request.addIntParam(1, "n");

        //  已经绑定的hino, 也带上过去
        String hino = UserPrefs.getHiNo(context);
        if (hino != null && hino.length() > 0) {
            request.addParam("h", hino);
        }

    }

    @Override
    protected final String getRequestURL() {
        return CdnConfig.cdnUrl + "apz";
    }
}
