/*
 * Holds every argument of one message send and replays it when its onDone runs. onDone either
 * fetches fileUrl through RequestStarter first or goes straight to SessionManager.dispatchAsync,
 * which runs SessionManager.sendMessageAsync on the shared executor.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;

import call.DoneListener;
import call.UpdateCallback;
import app.chat.StringResultListener;
import app.chat.action.RequestStarter;

/**
 * Send queued while logged out and run after the next successful login. It follows the same steps
 * as the logged-in branch of SessionManager.sendMessage.
 */
final class PendingSendTask implements DoneListener {
	final SessionManager service;
	final String fileUrl, peerId, content;
	final boolean notify;
	final long timestamp;

	final StringResultListener listener;

	PendingSendTask(
			final long time,
			StringResultListener listener1,
			final SessionManager cs,
			final String rawArg,
			final String peerId,
			final String content,
			final boolean notLeaveAllone
	) {
		service = cs;
		this.fileUrl = rawArg;
		this.peerId = peerId;
		this.content = content;
		notify = notLeaveAllone;
		timestamp = time;
		listener = listener1;
	}

	@Override
	public void onDone() {
		// A null or empty fileUrl skips the fetch. A non-zero fetch code, or an empty or unchanged
		// result, also sends with newRaw null.
		if (fileUrl != null && fileUrl.length() != 0) {
			final Context context = service.context;
			RequestStarter.fetchAsync(context, fileUrl, content, new UpdateCallback() {
				@Override
				public void onUpdate(int code, Object result) {
					if (code == 0) {
						final String newArg = (String) result;

						// A different result rewrites the stored row found by timestamp and
						// peerId, and goes out as newRaw while content keeps the original text.
						if (newArg != null && newArg.length() > 0 && !newArg.equals(content)) {
							// update content change
							final ContentResolver resolver = SessionManager.getResolver(service);
							ChatDataHelper.updateContent(timestamp, resolver, peerId, newArg);
							// dispatch async action here
							SessionManager.dispatchAsync(timestamp, listener, service, peerId, content,
									newArg, notify);
						} else {
							SessionManager.dispatchAsync(timestamp, listener, service, peerId, content, null,
									notify);
						}
					} else {
						SessionManager.dispatchAsync(timestamp, listener, service, peerId, content, null,
								notify);
					}
				}
			});
		} else {
			SessionManager.dispatchAsync(timestamp, listener, service, peerId, content, null, notify);
		}
	}
}
