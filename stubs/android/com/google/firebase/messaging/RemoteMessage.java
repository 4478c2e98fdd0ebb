// Stand-in for Firebase Cloud Messaging (RemoteMessage): goes with the FirebaseMessaging stand-in (the served one needs Firebase settings and a network); a message is built from a Bundle, or a Map through the Builder, and handed to the service.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message. getData is the payload: every String value of the bundle except the
 * transport's own keys ("from", "message_type", "collapse_key" and those starting "google." or
 * "gcm.").
 */
public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !isReserved(key)) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    private static boolean isReserved(String key) {
        return key.equals("from") || key.equals("message_type") || key.equals("collapse_key")
                || key.startsWith("google.") || key.startsWith("gcm.");
    }

    /** Builds a message with a Map payload, e.g. new Builder("to").setData(map).build(). */
    public static final class Builder {
        private final Bundle bundle = new Bundle();
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            if (to == null || to.isEmpty()) {
                throw new IllegalArgumentException("Invalid to: " + to);
            }
            bundle.putString("google.to", to);
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            Bundle b = new Bundle(bundle);
            for (Map.Entry<String, String> e : data.entrySet()) {
                b.putString(e.getKey(), e.getValue());
            }
            return new RemoteMessage(b);
        }
    }
}
