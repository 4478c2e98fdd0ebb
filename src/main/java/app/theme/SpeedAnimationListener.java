package app.theme;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.h;

public final class SpeedAnimationListener implements LottieListener<LottieComposition> {
	public final h animationView;

	public SpeedAnimationListener(h cloudview) {
		animationView = cloudview;
	}

	@Override
	public final void onResult(LottieComposition result) {
		h view = animationView;
		try {
			view.u(result);
			view.A(1);
			view.z(-1);
			view.B(0.3f);
			view.h(true);
			view.s();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
