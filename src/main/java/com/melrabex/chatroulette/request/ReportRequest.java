/*
 * Builds two requests to the "sop" endpoint. Mode 0 ("cntpmt") carries an optional link, a default
 * flag, the language and a key; mode 1 ("u_t") carries a user id and the language code.
 */
package com.melrabex.chatroulette.request;

import app.chat.CdnConfig;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ReportRequest extends JsonRequest {


    public ReportRequest(String countryCode, String animal, boolean isDefault)
            throws UnsupportedEncodingException {

        super(true, true);

        this.mode = 0;

        request.addParam("gt", "cntpmt");

        //  url的部分
        if (countryCode != null && countryCode.length() > 0 && (countryCode.startsWith("http") || countryCode.startsWith("market"))) {
            // Only values starting with "http" or "market" are sent, URL-encoded; anything else,
            // such as a plain country code, is dropped.
            request.addParam("f", URLEncoder.encode(countryCode, "UTF-8"));
        }

        if (isDefault) {
            // The flag is sent as d=0 when set and left out otherwise; addIntParam takes the value
            // before the name.
            request.addIntParam(0, "d");
        }

        request.addIntParam(0, "type");

        final String myLan = AppUtils.getCountryCode();
        if (myLan != null) {
            request.addParam("lan", myLan);
        }

        if (animal != null && animal.length() > 0) {
            request.addParam("k", URLEncoder.encode(animal, "UTF-8"));
        }
    }

    public ReportRequest(String userId) {

        super(true, true);

        this.mode = 1;

        request.addParam("gt", "u_t");

        request.addIntParam(0, "type");

        // An encoding failure on the user id skips both "k" and "lan" and is ignored.
        try {
            request.addParam("k", URLEncoder.encode(userId, "UTF-8"));
            request.addParam("lan", URLEncoder.encode(AppUtils.getLanguageCode(), "UTF-8"));
        } catch (Exception e1) {
            // NO-OP
        }

    }

    @Override
    protected final String getRequestURL() {

        switch (mode) {
            case 0:
                return CdnConfig.cdnUrl.concat("sop");
            default:
                return CdnConfig.cdnUrl.concat("sop");
        }
    }

    public final int mode;
}
