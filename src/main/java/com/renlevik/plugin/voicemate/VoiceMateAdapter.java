/*
 * Mood grid adapter that also holds the fragment's voice player and chat loader, which the base
 * adapter's tap handling casts to reach.
 */
package com.renlevik.plugin.voicemate;

import androidx.fragment.app.Fragment;

final class VoiceMateAdapter extends VoiceMateFragment2.MoodAdapter {
	final VoiceMateFragment2.VoicePlayer voicePlayer;
	final VoiceMateFragment2.ChatLoader chatLoader;

	VoiceMateAdapter(Fragment f, VoiceMateFragment2.VoicePlayer player, VoiceMateFragment2.ChatLoader loader) {
		super(f);
		voicePlayer = player;
		chatLoader = loader;
	}
}
