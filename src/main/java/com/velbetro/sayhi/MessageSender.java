/*
 * Each send method saves the sender's profile and inserts a message row through ChatDataHelper;
 * only a fresh insert leads to notifyReceived. notifyReceived picks an immediate or delayed
 * notification and broadcasts "live.aha.nmsg". A delayed notification is kept in the pending
 * fields and signalled by handler message 999, which PendingHandler turns into a post and
 * cancelPending removes. Without setHandler, every notification is posted at once. The broadcast
 * methods report errors as "live.aha.emsg" intents carrying a code and text.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import java.lang.ref.WeakReference;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import app.chat.NotificationHelper;
import app.chat.UserPrefs;
import app.effect.UserProfile;

/// stores incoming messages, posts notifications and broadcasts updates

public final class MessageSender {

	private final Context context;
	private final ContentResolver resolver;

	/**
	 * One pending slot: each delayed deliver overwrites these, so when message 999 fires it posts
	 * whatever was stored last.
	 */
	private long pendingTime;
	private UserProfile pendingItem;
	private String pendingText;

	/**
	 * Null until setHandler is called; while null, deliver posts immediately and the 651 signal is
	 * skipped.
	 */
	private Handler handler;

	public MessageSender(final Context context) {
		this.context = context;
		resolver = context.getContentResolver();
	}

	public final void broadcastUpdate(final UserProfile item) {
		// broadcast the updated profile
		context.sendBroadcast(new Intent("bdy.up")
				.putExtra("live.aha.dt", (Parcelable) item));
	}

	public final void broadcastError(final int stringId) {
		context.sendBroadcast(
				new Intent("live.aha.emsg").putExtra("live.aha.dt", -1)
						.putExtra("live.aha.dt2", context.getString(stringId)));
	}

	public final void broadcastErrorCode(int code, String msg) {
		// Codes 44 and 888 are dropped silently; for example, code 500 is broadcast with its
		// message, while code 44 sends nothing.
		if (code != 44 && code != 888) {
			context.sendBroadcast(
					new Intent("live.aha.emsg").putExtra("live.aha.dt", code)
							.putExtra("live.aha.dt2", msg));
		}
	}

	public final void broadcastErrorMessage(final String msg) {
		context.sendBroadcast(
				new Intent("live.aha.emsg").putExtra("live.aha.dt", -1)
						.putExtra("live.aha.dt2", msg));
	}

	private void notifyReceived(long timestamp, UserProfile item, String text) {
		final String userId = item.userId;

		if (SessionManager.currentUser != null && SessionManager.currentUser.userId.equals(userId)) {
			TrackingInstant.isActive();
			// When isActive() is true, no notification is posted for the current chat partner,
			// though the broadcast below still goes out.
			if (!TrackingInstant.isActive()) {
				// message received from the user currently being chatted with: notify with a delay
				deliver(item, text, 500, timestamp);
			}
		} else {
			// Removing 651 before resending it 100 ms later means a burst of messages from other
			// users yields a single 651 delivery.
			if (handler != null) {
				handler.removeMessages(651);
				handler.sendEmptyMessageDelayed(651, 100L);
			}
			deliver(item, text, 0, timestamp);
		}
		// broadcast the new message
		context.sendBroadcast(new Intent("live.aha.nmsg").putExtra("live.aha.dt2",
				item.userId).setPackage("live.aha.n"));
	}

	private void deliver(final UserProfile item, final String text, final int delay, final long time) {
		// Both the global switch and the per-user switch must be on; otherwise nothing is posted
		// and nothing is stored as pending.
		if (!UserPrefs.isNotificationsOn(context) || !UserPrefs.isNotifyEnabled(context, item.userId)) return;
		// A zero delay, or a missing handler, posts at once instead of through the pending slot.
		if (delay == 0 || handler == null) {
			NotificationHelper.postMessage(context, item, text, time);
		} else {
			pendingItem = item;
			pendingText = text;
			pendingTime= time;
			handler.sendEmptyMessageDelayed(999, delay);
		}
	}

	public final void sendMessage(long timestamp, UserProfile item, String body) {
		try {
			String userId = item.userId;
			ChatDataHelper.saveUser(resolver, item);
			// When the insert reports the row already present, no notification or broadcast
			// follows; any exception is printed and swallowed.
			if(ChatDataHelper.insertMessageIfAbsent(timestamp, resolver, userId, body, (short) 0)) {
				notifyReceived(timestamp, item, body) ;
			}
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
	}

	public final void sendFileMessage(UserProfile item, String data, long timestamp, String userId) {
		try {
			String userId2 = item.userId;
			ChatDataHelper.saveUser(resolver, item);
			// The userId parameter is passed to insertTaggedMessageIfAbsent separately from
			// item.userId, which names the conversation.
			if(ChatDataHelper.insertTaggedMessageIfAbsent(resolver, userId2, data, timestamp, userId)) {
				notifyReceived(timestamp, item, data)  ;
			}
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
	}

	public final void sendPicNotice(long timestamp, UserProfile item, String body) {
		String userId = item.userId;
		ChatDataHelper.saveUser(resolver, item);
		body = "p://" + body;
		if(ChatDataHelper.insertMessageIfAbsent(timestamp, resolver, userId, body, (short) 0)) {
			notifyReceived(0, item, context.getString(R.string.status_pic_arrived)) ;
		}
	}

	public final void sendGiftNotice(UserProfile item, String url, int giftId, int count, long timestamp) {
		String body = "g://" + giftId + url + '~' + count;
		if(ChatDataHelper.insertMessageIfAbsent(timestamp, resolver, item.userId, body, (short) 0)) {
			notifyReceived(0, item, context.getString(R.string.you_receive_gift, new Object[]{item.getMaskedName()}));
		}
	}

	public final void sendStatusNotice(long timestamp, UserProfile item, String message) {
		ChatDataHelper.saveUser(resolver, item);
		String body = "s://" + message;
		if(ChatDataHelper.insertMessageIfAbsent(timestamp, resolver, item.userId, body, (short) 0)) {
			notifyReceived(0, item, body) ;
		}
	}

	public final void sendStatusMessage(long timestamp, String givenName, String docId) {
		// Stored with type 2 and its insert result ignored, so the broadcast is sent every time
		// and no notification is posted.
		ChatDataHelper.insertMessageIfAbsent(timestamp, resolver, givenName, docId, (short) 2);
		// broadcast the new message
		Intent t = new Intent("live.aha.nmsg")
				.putExtra("live.aha.dt2", givenName).setPackage("live.aha.n");
		context.sendBroadcast(t);
	}

	/** cancel pending notification  */
	public final void cancelPending() {
		// Only message 999 is removed; the pending fields stay set and any queued 651 is left
		// alone.
		if (handler != null) {
			handler.removeMessages(999);
		}
	}

	public final void setHandler(Handler h) {
		handler = h;
	}

	/**
	 * The weak reference lets the sender be collected while messages are queued; after that,
	 * incoming messages are ignored, and only what 999 triggers delivery.
	 */
	static final class PendingHandler extends Handler {
		private final WeakReference<MessageSender> ref;

		public PendingHandler(MessageSender sender) {
			ref = new WeakReference<>(sender);
		}

		@Override
		public final void handleMessage(Message msg) {
			final MessageSender me = ref.get();
			if (me != null) {
				if (msg.what == 999) {
					if (me.pendingItem == null) return;
					// Delay 0 forces an immediate post, and deliver checks the notification
					// preferences again at that moment.
					me.deliver(me.pendingItem, me.pendingText, 0, me.pendingTime);
				}
			}
		}
	}
}
