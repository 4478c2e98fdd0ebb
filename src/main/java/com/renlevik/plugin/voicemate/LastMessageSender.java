/*
 * Scrolls the RecyclerView to the newest message and, when sound is on, plays that message through
 * the AudioPlayer callback. After starting playback it queues an ActionRunnable on the shared
 * executor, so the status update runs off the calling thread.
 */
package com.renlevik.plugin.voicemate;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.CdnConfig;

import java.util.ArrayList;

public final class LastMessageSender implements Runnable {
	public final com.renlevik.plugin.voicemate.VoiceMateFragment.AudioPlayer callback;
	public final RecyclerView recyclerView;
	public final ArrayList<com.renlevik.plugin.voicemate.VoiceMateFragment.ChatMessage> messages;
	public final com.renlevik.plugin.voicemate.FragmentHolder holder;

	public LastMessageSender(final com.renlevik.plugin.voicemate.FragmentHolder holder, final RecyclerView recyclerView,
			final ArrayList<com.renlevik.plugin.voicemate.VoiceMateFragment.ChatMessage> messages, final com.renlevik.plugin.voicemate.VoiceMateFragment.AudioPlayer callback) {
		this.holder = holder;
		this.recyclerView = recyclerView;
		this.messages = messages;
		this.callback = callback;
	}

	@Override
	public final void run() {
		final com.renlevik.plugin.voicemate.FragmentHolder holder = this.holder;
		// Scrolling happens even with sound off. The list must be non-empty, because the last
		// index is read below.
		recyclerView.scrollToPosition(messages.size() - 1);
		if (!VoiceMateHelper.isSoundEnabled(holder.getFragment().getContext())) {
			return;
		}
		com.renlevik.plugin.voicemate.VoiceMateFragment.ChatMessage msg = messages.get(messages.size() - 1);
		if (msg.type != 1) {
			return;
		}
		final String cid = msg.key;
		// An empty key or "0" stops here, before both playback and the status update.
		if (TextUtils.isEmpty(cid) || TextUtils.equals(cid, "0")) {
			return;
		}
		callback.play(msg.messageId, cid, msg.text);
		CdnConfig.executor.execute(new ActionRunnable(ActionRunnable.ANNOUNCE_MYSELF_STATUS_RUN, holder, msg));
	}
}
