/*
 * Switches the given frame animation to looping and starts it; any exception from either call is
 * printed and swallowed, so run never throws.
 */
package app.banner;

import android.graphics.drawable.AnimationDrawable;

public final class AnimationStarter implements Runnable {
	public AnimationStarter(AnimationDrawable animationDrawable) {
		this.animation = animationDrawable;
	}

	private final AnimationDrawable animation;

	@Override
	public final void run() {
		try {
			// Looping is set before start so the animation keeps repeating instead of stopping
			// after its last frame.
			animation.setOneShot(false);
			animation.start();
		} catch(Exception ignore) {
			ignore.printStackTrace();
		}
	}
}
