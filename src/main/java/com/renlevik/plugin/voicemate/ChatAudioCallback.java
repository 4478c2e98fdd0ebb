/*
 * Glide listener for a chat reply's audio download, built by ChatLoader.onResponseReady. It keeps
 * the mood, server time, pendingIds array and reply texts captured when the download started. On
 * success or failure it posts a task carrying those values to the loader's handler, so the result
 * is handled on that handler's thread. Returning false from both callbacks leaves Glide's own
 * handling of the request unchanged.
 */
package com.renlevik.plugin.voicemate;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

final class ChatAudioCallback implements RequestListener<File> {

	final int mood;
	final int[] pendingIds;
	final VoiceMateFragment2.ChatLoader chatLoader;
	final String[] info;
	final long time;

	ChatAudioCallback(int m1, long l, VoiceMateFragment2.ChatLoader chatLoader, int[] ints, String[] strings) {
		this.chatLoader = chatLoader;
		pendingIds = ints;
		mood = m1;
		info = strings;
		time = l;
	}

	@Override
	public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
		final Handler handler = chatLoader.handler;
		final String[] i = info;
		final long l = time;
		final int[] ints = pendingIds;
		final int m = mood;
		handler.post(new VoiceMatePlayStartTask(this, ints, m, i, l));
		return false;
	}

	@Override
	public final boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
		chatLoader.handler.post(new VoiceMateFileReadyTask(this, pendingIds, resource, mood, info, time));
		return false;
	}

}
