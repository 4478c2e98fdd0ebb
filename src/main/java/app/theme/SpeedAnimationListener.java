/*
 * Starts a Lottie drawable once its composition has loaded, like AnimationListener but slowed
 * down. onResult attaches the result, loops it from the start forever at reduced speed, enables
 * merge paths and plays it.
 */
package app.theme;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieDrawable;

public final class SpeedAnimationListener implements LottieListener<LottieComposition> {
	public final LottieDrawable animationView;

	public SpeedAnimationListener(LottieDrawable cloudview) {
		animationView = cloudview;
	}

	@Override
	public final void onResult(LottieComposition result) {
		LottieDrawable view = animationView;
		try {
			view.setComposition(result);
			view.setRepeatMode(LottieDrawable.RESTART);
			view.setRepeatCount(LottieDrawable.INFINITE);
			// A speed of 0.3 plays the loop at under a third of normal pace, so a 3 s animation
			// takes 10 s.
			view.setSpeed(0.3f);
			view.enableMergePathsForKitKatAndAbove(true);
			view.playAnimation();
		} catch (Exception ex) {
			// Any failure while configuring is printed and swallowed, leaving the drawable
			// unplayed.
			ex.printStackTrace();
		}
	}
}
