/*
 * Runs on the UI thread when the fade-out animation ends. It hides the view and, if the task asks
 * for it, finishes the activity.
 */
package app.util;

import android.view.View;

final class FadeOutEndTask implements Runnable {
	final FadeOutListener listener;

	FadeOutEndTask(FadeOutListener listener){
		this.listener=listener;
	}

	@Override
	public final void run() {
		final var l=listener;
		l.task.view.setVisibility(View.INVISIBLE);
		if (l.task.finishActivity) {
			l.task.activity.finish();
		}
	}
}
