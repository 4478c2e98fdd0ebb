/*
 * Sends one URL-encoded string as "d", together with the stats parameters, all encrypted into a
 * single "ed" parameter for the "gusn" endpoint; sendData runs the exchange synchronously and
 * reports to the callback.
 */
package app.chat.action;

import app.chat.CdnConfig;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;

import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import call.UpdateCallback;

import java.net.URLEncoder;

public final class DataSubmitRequest extends JsonRequest {

    private DataSubmitRequest(Context context, String data) {
        super(true, true);
        // A null data string or an encryption failure is caught here, which leaves the request
        // without "ed", and it still goes through sendData.
        try {
            final StringBuilder args = new StringBuilder();
            args.append("d").append('=').append(
                    URLEncoder.encode(data, "UTF-8")).append('&');
            AppUtils.appendStatsParams(context, args);
            this.request.addParam("ed", EncryptedRequest.encryptParams(args.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendData(final Activity activity,
                                final UpdateCallback updateCallback,
                                final String data) {
        // Exceptions are only printed, and the callback then gets no call.
        try {
            final DataSubmitRequest request = new DataSubmitRequest(activity, data);
            updateCallback.onUpdate(request.getJSONResult(), request.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected String getRequestURL() {
        return CdnConfig.cdnUrl + "gusn";
    }
}
