package com.renlevik.plugin.voicemate;

/**
 * Posts owner.animation.playAnimation() to run later. The body is the same as RefreshRunnable.
 */
public final class RefreshTaskRunnable implements Runnable {
	public final VoiceMateFragment2.MoodViewHolder owner;

	public RefreshTaskRunnable(final VoiceMateFragment2.MoodViewHolder owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.animation.playAnimation();
	}
}
