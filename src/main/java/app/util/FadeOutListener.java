/*
 * Watches the fade-out animation set. When it ends, this posts a FadeOutEndTask to the activity's
 * UI thread. Start and repeat events do nothing.
 */
package app.util;

import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {
	final FadeOutTask task;

	FadeOutListener(FadeOutTask task){
		this.task=task;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		task.activity.runOnUiThread(new FadeOutEndTask(this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
