package com.renlevik.plugin.voicemate;

import android.os.Handler;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * Finishes an audio download for one request. Both outcomes are posted to the loader's handler
 * together with the request token, so stale results can be dropped there.
 */
final class ChatAudioCallback implements v3.g_2<File> {

	final int mood;
	final int[] pendingIds;
	final VoiceMateFragment2.ChatLoader loader;
	final String[] info;
	final long time;

	ChatAudioCallback(int m1, long l, VoiceMateFragment2.ChatLoader chatLoader, int[] ints, String[] strings) {
		loader = chatLoader;
		pendingIds = ints;
		mood = m1;
		info = strings;
		time = l;
	}

	@Override
	public final void a(@Nullable f3.s_2 e) {
		final Handler handler = loader.handler;
		final String[] i = info;
		final long l = time;
		final int[] ints = pendingIds;
		final int m = mood;
		handler.post(new VoiceMatePlayStartTask(this, ints, m, i, l));
	}

	@Override
	public final boolean c(Object o) {
		final File resource = (File) o;
		loader.handler.post(new VoiceMateFileReadyTask(this, pendingIds, resource, mood, info, time));
		return false;
	}

}
