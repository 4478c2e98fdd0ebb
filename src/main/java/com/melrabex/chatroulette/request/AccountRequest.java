/*
 * Builds account-related requests posted to the "sop" endpoint. The constructor picks the
 * parameters and the mode; the mode is stored, but both modes resolve to the same URL.
 */
package com.melrabex.chatroulette.request;

import app.chat.CdnConfig;
import app.util.AppUtils;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;

import java.net.URLEncoder;

public final class AccountRequest extends JsonRequest {

    public AccountRequest(String hiNo, String reason) {

        super(true, true);

        this.mode = 0;

        try {
            request.addParam("gt", "delete_account");
            request.addParam("h", hiNo);

            // The reason and the country code are sent together, so a null or empty reason leaves
            // out both "d" and "lan".
            if (reason != null && reason.length() > 0) {
                request.addParam("d", URLEncoder.encode(reason, "UTF-8"));

                //  找到国家码
                String lan = AppUtils.getCountryCode();
                if (lan == null) {
                    lan = "EN";
                }
                request.addParam("lan",lan);
            }
        } catch (Exception e) {
            // A failure here is only printed, and the request keeps whatever parameters were
            // already added.
            e.printStackTrace();
        }
    }

    public AccountRequest(short from, int gType) {

        super(true, true);

        this.mode = 1;

        request.addParam("gt", "aap");

        final StringBuilder sb = new StringBuilder("vts=");

        FriendManager.getInstance();
        long ts = ChatDataHelper.getServerTime();

        // Example: ts 1000, gType 2 and from 3 give "vts=1000&g=2&f=3&k=" followed by the md5 of
        // the key, the session id, "1000" and "2" concatenated; a null session id concatenates as
        // the text "null".
        sb.append(ts)
                .append("&g=").append(gType)
                .append("&f=").append(from)
                .append("&k=").append(AppUtils.md5(EncryptedRequest.getKey() + BaseRequest.sSessionId + ts + gType));

        request.addParam("ed", sb.toString());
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
