/*
 * Receives a loaded Lottie composition and plays it without end on the drawable given at
 * construction, restarting from the first frame on each loop.
 */
package app.chats;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

public final class VoiceMateIconListener implements LottieListener<LottieComposition> {
    public final LottieDrawable drawable;

    public VoiceMateIconListener(LottieDrawable d) {
        drawable = d;
    }

    @Override
    public final void onResult(LottieComposition composition) {
        LottieDrawable d = drawable;
        d.setComposition(composition);
        d.setRepeatMode(LottieDrawable.RESTART);
        d.setRepeatCount(LottieDrawable.INFINITE);
        d.playAnimation();
    }
}
