// Stand-in for the Pangle ads SDK (PAGSdk): Pangle is not served by Maven Central; init reports success on the main thread.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Only what the app calls: init with a config and a callback. Nothing is contacted; the callback
 * hears success() on the main thread.
 */
public final class PAGSdk {

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    private PAGSdk() {
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config must not be null");
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::success);
        }
    }
}
