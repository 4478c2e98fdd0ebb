/*
 * Receives the result of the install referrer connection. It splits the referrer into decoded
 * key/value pairs and reports utm_source to the callback: 0 with the source on success, 195 when
 * there is none, and 159 with the exception on failure.
 */
package app.util;

import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import call.UpdateCallback;
import app.listeners.ReferrerSaver;

/**
 * Parses the install referrer query string and reports its utm_source; client.endConnection() is
 * called on every path.
 */
final class ReferrerStateListener implements InstallReferrerStateListener {
    final InstallReferrerClient client;
    final UpdateCallback callback;

    ReferrerStateListener(InstallReferrerClient client, ReferrerSaver callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        final var client = this.client;
        final var callback = this.callback;
        // 0 is InstallReferrerResponse.OK. Any other code, such as service unavailable or feature
        // not supported, is reported as 195.
        if (responseCode != 0) {
            // setup failed: report no referrer and release the connection
            try {
                callback.onUpdate(195, null);
                client.endConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            var response = client.getInstallReferrer();
            String referrer = response.getInstallReferrer();
            final HashMap<String, String> results = new LinkedHashMap<>();
            // Each pair is split at its first "=" and both parts are URL-decoded, so
            // "utm_source=news%20letter" gives "news letter". A pair without "=" makes substring
            // throw, which leads to 159. A repeated key keeps its last value.
            for (String p : referrer.split("&")) {
                var j = p.indexOf("=");
                results.put(URLDecoder.decode(p.substring(0, j), "UTF-8"),
                        URLDecoder.decode(p.substring(j + 1), "UTF-8"));
            }
            String source = results.get("utm_source");
            // A missing or empty utm_source reports 195, the same code as a failed setup.
            if (TextUtils.isEmpty(source)) {
                callback.onUpdate(195, null);
            } else {
                callback.onUpdate(0, source);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUpdate(159, e);
        }
        // Runs after both the success and the failure reports, so the connection is closed once
        // the result is delivered.
        try {
            client.endConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
    }
}
