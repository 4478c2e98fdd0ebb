package app.theme;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.h;

public final class AnimationListener implements LottieListener<LottieComposition> {
	public final h animationView;

	public AnimationListener(h cloudview) {
		animationView = cloudview;
	}

	@Override
	public final void onResult(LottieComposition result) {
		h view = animationView;
		try {
			view.u(result);
			view.A(1);
			view.z(-1);
			view.h(true);
			view.s();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
