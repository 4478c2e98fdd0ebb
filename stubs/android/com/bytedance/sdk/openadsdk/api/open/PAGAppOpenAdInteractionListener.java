// Stand-in for the Pangle ads SDK (PAGAppOpenAdInteractionListener): Pangle is not served by Maven Central; the events of an app-open ad.
package com.bytedance.sdk.openadsdk.api.open;

public interface PAGAppOpenAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
