/*
 * Lottie listener that puts the loaded composition into the given drawable and starts it looping.
 * Any failure, such as a result that is not a composition, is printed.
 */
package app.room;

public final class LottieResultHandler implements com.airbnb.lottie.LottieListener {

    public final com.airbnb.lottie.LottieDrawable animation;
    public LottieResultHandler(com.airbnb.lottie.LottieDrawable animation) {
        this.animation = animation;
    }

    @Override
    public final void onResult(Object result) {
        try {
            animation.setComposition(
                    (com.airbnb.lottie.LottieComposition) result);
            // Repeat mode 1 is LottieDrawable.RESTART and a count of -1 is INFINITE, so playback
            // restarts from the first frame without end.
            animation.setRepeatMode(1);
            animation.setRepeatCount(-1);
            animation.enableMergePathsForKitKatAndAbove(true);
            animation.playAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
