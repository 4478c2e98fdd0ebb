/*
 * Reloads the main activity's reward ad loader, reached through the controller, whenever a
 * full-screen ad is dismissed.
 */
package live.aha.ui;

import com.google.android.gms.ads.FullScreenContentCallback;

final class MainAdCallback extends FullScreenContentCallback {
    final MainBottomController controller;

    MainAdCallback(MainBottomController controller) {
        this.controller = controller;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        MainBottomController.getActivity(controller).rewardAdLoader.reload();
    }
}
