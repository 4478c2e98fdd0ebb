/*
 * Builds a captcha request body from the session id, a fixed app identifier, the language code and
 * stats parameters, then reads the result code from getJSONResult and reports to the
 * UpdateCallback: the response on result 0, null otherwise.
 */
package com.melrabex.chatroulette.request;

import text.InterpolationUtils;
import app.util.AppUtils;

import android.content.Context;

import call.UpdateCallback;

public final class CaptchaRequest extends JsonRequest {

    private CaptchaRequest(Context context) {
        super(false, true);
        StringBuilder sb = new StringBuilder();

        sb.append("s=").append(BaseRequest.sSessionId).append("&");
        sb.append("d=live.aha.n&");
        sb.append("lan=").append(AppUtils.getLanguageCode()).append("&");

        AppUtils.appendStatsParams(context, sb);
        InterpolationUtils.putParams(sb, request, "ed");
    }

    public static void requestCaptcha(final Context context, final UpdateCallback uc) {
        try {
            final CaptchaRequest cr = new CaptchaRequest(context);
            int result = cr.getJSONResult();
            if (result == 0) {
                uc.onUpdate(result, cr.response);
            } else {
                uc.onUpdate(result, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getRequestURL() {
        return "https://api.example/aha/cap";
    }
}
