/*
 * Sends device data in one of two modes. Mode 0 posts a raw id as "d" to "cdbn", and mode 1
 * encrypts a query string into "ed" and posts it to "setnn".
 */
package com.melrabex.chatroulette.request;

import app.chat.CdnConfig;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import java.net.URLEncoder;

public final
class DeviceRequest extends JsonRequest {

    public DeviceRequest(String id) {
        super(true, true);

        this.mode = 0;
        request.addParam("d", id);
    }

    public DeviceRequest(String type, String data) {
        super(true, true);

        this.mode = 1;

        // Any exception skips the "ed" parameter entirely, and nothing is reported.
        try {
            StringBuilder sb = new StringBuilder().append("h=").append(SessionManager.userId)
                    .append("&t=").append(type);
            // Example: userId 7, type "a" and data "x y" give "h=7&t=a&d=x+y&vts=" followed by the
            // server time, because URLEncoder turns spaces into "+".
            if (data != null && data.length() > 0) {
                sb.append("&d=").append(URLEncoder.encode(data, "UTF-8"));
            }
            sb.append("&vts=");
            FriendManager.getInstance();
            sb.append(ChatDataHelper.getServerTime());

            request.addParam("ed", EncryptedRequest.encryptParams(sb.toString()));
        }catch (Exception ignored) {
        }
    }

    @Override
    protected final String getRequestURL() {

        switch (this.mode) {
            case 0:
                return CdnConfig.cdnUrl.concat("cdbn");
            default:
                return CdnConfig.cdnUrl.concat("setnn");
        }
    }

    public final int mode;
}
