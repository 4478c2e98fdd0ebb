/*
 * Runnable that loads a rewarded ad for the listener's loader; any exception is printed and
 * swallowed, so a failure only reaches the log.
 */
package app.banner;

public final class RewardAdLoadTask implements Runnable {
    public final RewardAdLoader.LoadListener listener;

    public RewardAdLoadTask(RewardAdLoader.LoadListener loader) {
        this.listener = loader;
    }

    @Override
    public final void run() {
        RewardAdLoader.LoadListener loader = this.listener;
        try {
            RewardAdLoader.loadAd(loader.loader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
