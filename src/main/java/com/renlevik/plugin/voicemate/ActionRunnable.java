/*
 * Runs one of two deferred actions chosen by type. LastMessageSender queues
 * ANNOUNCE_MYSELF_STATUS_RUN on the background executor, and that type writes a status row through
 * the fragment's content resolver, stamped with the message time. Any other type opens a share
 * chooser for an audio Uri.
 */
package com.renlevik.plugin.voicemate;

import android.content.Intent;
import android.net.Uri;

import com.velbetro.sayhi.ChatDataHelper;

import live.aha.ui.R;

public final class ActionRunnable implements Runnable {
	static final int ANNOUNCE_MYSELF_STATUS_RUN = 0;

	public final int type;

	public final Object target;

	public final Object payload;

	public ActionRunnable(final int type, final Object target, final Object payload) {
		this.type = type;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void run() {
		// The casts below bind target and payload to type, so a mismatched pair throws
		// ClassCastException.
		switch (type) {
		case ANNOUNCE_MYSELF_STATUS_RUN:
			final com.renlevik.plugin.voicemate.FragmentHolder holder = (com.renlevik.plugin.voicemate.FragmentHolder) target;
			final com.renlevik.plugin.voicemate.VoiceMateFragment.ChatMessage msg = (com.renlevik.plugin.voicemate.VoiceMateFragment.ChatMessage) payload;
			ChatDataHelper.updateMyselfStatus(holder.getFragment().getContext().getContentResolver(),
					"chatgpt", (short) 2, msg.timestamp);
			break;
		default:
			final VoiceMateFragment2 fragment = (VoiceMateFragment2) target;
			final Uri uri = (Uri) payload;
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("audio/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);

			fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.share)));
		}
	}
}
