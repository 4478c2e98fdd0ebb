package com.renlevik.plugin.voicemate;

/**
 * Posts owner.animation.playAnimation() to run later. The body is the same as RefreshTaskRunnable.
 */
public final class RefreshRunnable implements Runnable {
	public final VoiceMateFragment2.MoodViewHolder owner;

	public RefreshRunnable(final VoiceMateFragment2.MoodViewHolder owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.animation.playAnimation();
	}
}
