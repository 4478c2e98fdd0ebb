/*
 * App-open ad interaction listener whose click, dismiss and show callbacks all do nothing, for use
 * where no reaction is needed.
 */
package app.banner;

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;

final class NoOpAppOpenAdListener implements PAGAppOpenAdInteractionListener {
    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdDismissed() {
    }

    @Override
    public final void onAdShowed() {
    }
}
