/*
 * Receives the ad SDK's init result: a failure clears RewardAdLoader.sdkReady, and success does
 * nothing.
 */
package live.aha.ui;

import app.banner.RewardAdLoader;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

final class AdInitCallback implements PAGSdk.PAGInitCallback {

	@Override
	public final void fail(int code, String msg) {
		RewardAdLoader.sdkReady = false;
	}

	@Override
	public final void success() {
		
	}
	
}
