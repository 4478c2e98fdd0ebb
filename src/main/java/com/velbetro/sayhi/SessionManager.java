/*
 * Keeps the chat session of the app: logging in, keeping messages flowing, and sending messages,
 * pokes and stamps. send hands a login to ConnectCallback on the shared executor.
 * handleLoginResponse, which takes the same login arguments, reads the reply into static fields
 * and BaseRequest's session id. It then calls refresh, which either connects the socket client or
 * posts handler message 1, and runs every DoneListener queued through addCallback while logged
 * out. Outgoing items are first stored locally with a server-adjusted timestamp and then sent on
 * the executor. handleError and handleResultCode turn each reply code into a session reset, a
 * broadcast error or a status change on the stored row.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.banner.SpecialDayBanners;
import call.DoneListener;
import call.UpdateCallback;
import app.chat.BoundResultCallback;
import app.chat.CdnConfig;
import app.chat.ChatMessageUtils;
import app.chat.ConnectCallback;
import app.chat.DeferredCallTask;
import app.chat.LoadTask;
import app.chat.NotificationHelper;
import app.chat.ChatPrefs;
import app.chat.PushMessageHandler;
import app.chat.StringResultListener;
import app.chat.UserPrefs;
import app.chat.action.ImageUploadRequest;
import app.chat.action.MessageStampRequest;
import app.chat.action.ProfileUpdateRequest;
import app.chat.action.RequestStarter;
import app.dispatch.DispatchRunnable2;
import app.dispatch.ShowToastQuietTask;
import app.effect.AvatarCache;
import app.effect.UserProfile;
import app.listeners.ActivityNavigator;
import app.util.AppUtils;
import app.util.FriendSyncManager;
import app.util.RegistrationStore;

import com.melrabex.chatroulette.request.BackgroundTask;
import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.melrabex.chatroulette.request.ListRequest;
import com.melrabex.chatroulette.request.LoginRequest;
import com.melrabex.chatroulette.request.MessageRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import live.aha.ui.R;
import live.aha.ui.Tracking;
import live.aha.ui.TrackingInstant;

import org.json.JSONArray;

public final class SessionManager {
	/**
	 * Shared with ChatDataHelper; the background work started by this class runs on this executor.
	 */
	public static final ExecutorService executor = ChatDataHelper.executor;

	/**
	 * Application context taken in the constructor, so the long-lived shared instance does not
	 * hold on to an Activity.
	 */
	final Context context;
	public static final ConcurrentHashMap<String, UserProfile> trackingMap = TrackingInstant.userCache;

	public static final HashMap<String, String> cache = new HashMap<>();
	protected String serverUrl = "";

	/**
	 * Id from login key "h"; cleared on result code 126 and compared against by requestSend's
	 * caller ids and resendTo.
	 */
	public static String userId = "";
	public String channel;
	public static UserProfile currentUser;
	/**
	 * From login key "j", or -1 when missing; refresh derives bits from it and compares them with
	 * the stored sync key.
	 */
	public static long joinTime;

	/**
	 * Host part of login key "e" without any port, for example "host" for "host:8080"; refresh
	 * connects the socket client to it.
	 */
	protected static String serverHost = "";
	/**
	 * Set by send before a login is handed off and cleared when handleLoginResponse or an early
	 * return in send ends that attempt; while set, further send calls are dropped.
	 */
	protected boolean busy = false;
	protected final ChatSocketClient chatSession = new ChatSocketClient(this);
	/**
	 * Guards pollLoop so that a second call returns at once while a loop is running.
	 */
	protected boolean polling = false;

	/**
	 * Cursor from key "l", first from the login reply and then from each successful ListRequest,
	 * passed to the next ListRequest.
	 */
	protected static String pollCursor = "";
	public static MessageSender notifier;
	/**
	 * True when the login reply's "type" is not "n": the socket client carries messages and
	 * pollLoop only schedules heartbeats. False means polling through ListRequest.
	 */
	protected boolean paused = true;
	/**
	 * Generation number: each pollLoop run that gets past its guards increments it, and a running
	 * loop whose own number is lower stops.
	 */
	private int pollCounter = 0;
	public static int groupCount;
	public static String videoDescription = "";
	public static String lastNickname;
	public static int zoneCount;
	public static int zoneSize;
	public static int ngrLevel;

	public static String imageList = "";
	public static String hobbies = "";
	private final ContentResolver resolver;
	final MainHandler handler;
	final PushMessageHandler dispatcher;
	/**
	 * Work queued while there is no login, drained and cleared after the next successful login;
	 * every access synchronizes on the list itself.
	 */
	private static final ArrayList<DoneListener> pendingCallbacks = new ArrayList<>();
	public static String systemMessage = "";
	/**
	 * Null until a login asked for and received key "pk"; send asks the server for the key while
	 * this stays null.
	 */
	protected static String publicKey = null;
	/**
	 * Avatar at index 0 and thumbnail at index 1, waiting for flushPendingFiles to upload them
	 * after login; reset to null once the upload reports back.
	 */
	public static File[] pendingFiles = null;
	/**
	 * Paired with latestTimestamp; updateLatest only replaces both together.
	 */
	private static int latestCount = 0;
	private static long latestTimestamp = 0;
	public static final HashSet<String> skipSet = TrackingInstant.pendingKeys;

	/**
	 * Each construction replaces the static notifier that the static methods use for broadcasts,
	 * then starts a location fetch and loads notification settings.
	 */
	public SessionManager(Context context) {
		notifier = new MessageSender(context);
		notifier.setHandler(new MessageSender.PendingHandler(notifier));
		this.context = context.getApplicationContext();
		this.handler = new MainHandler(this, context.getMainLooper());
		this.dispatcher = new PushMessageHandler(context, this, notifier);
		resolver = context.getContentResolver();
		AppUtils.fetchLocation(this.context, new LocationCallback(this));
		NotificationHelper.loadSettings(this.context);
	}

	/**
	 * Stores the profile in the static field and inserts it into the content provider unless a row
	 * for it exists.
	 */
	public static void setCurrentUser(Context context, UserProfile currentUser) {
		SessionManager.currentUser = currentUser;
		ChatDataHelper.insertUserIfAbsent(context.getContentResolver(), currentUser);
	}

	/**
	 * Keeps only the count reported with the newest time: calls (3, 100) then (5, 90) leave count
	 * 3 and time 100.
	 */
	public static void updateLatest(final int count, long time) {
		if (time > latestTimestamp) {
			latestTimestamp = time;
			latestCount = count;
		}
	}

	/**
	 * Same newest-wins rule applied to ChatDataHelper's lastTime and badge count; the return value
	 * tells the caller whether the pair was taken.
	 */
	public static boolean tryUpdateTimestamp(int badgeCount, long lastTime) {
		if (lastTime > ChatDataHelper.lastTime) {
			ChatDataHelper.lastTime = lastTime;
			ChatDataHelper.badgeCount = badgeCount;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Starts a login when none is active; when already logged in, it revives a stopped socket
	 * session and reports userId to slr.
	 */
	public final void send(
			final int ageRange,
			final String loginId,
			final String password,
			final boolean writeLogin,
			final StringResultListener slr, String deviceType,
			String email, String country, final int version,
			String region, String hobbies, String headline,
			String avatarUrl, String imageUrl, String location, long batteryLevel) {

		// A null password with writeLogin set logs out, clears userId and broadcasts 126 before
		// busy is touched, so slr is not called.
		if (password == null && writeLogin) {
			// invalid login from device!
			UserPrefs.logout(context);
			userId = "";
			notifier
					.broadcastErrorCode(126, "Please relaunch app");
			return;
		}
		// A login is already running, so this call is dropped and slr never hears back.
		if (busy) {
			return;
		}

		busy = true;
		// No network or an ageRange of 0 ends the attempt; checkNetwork has already broadcast the
		// network error in the first case.
		if (!checkNetwork() || ageRange == 0) {
			busy = false;
			return;
		}

		if (!TrackingInstant.isLoggedIn()) {
			// busy stays set while ConnectCallback runs; handleLoginResponse clears it on each of
			// its exits except code 444.
			final boolean getKey = publicKey == null;
			executor.execute(new ConnectCallback(this, loginId,
					password, ageRange, region, getKey, deviceType, email, country, version,
					hobbies, headline, avatarUrl, imageUrl, location,
					batteryLevel, slr, writeLogin));
		} else {
			// Already logged in: no request is made, so busy is cleared here.
			busy = false;
			if (paused) {
				final ChatSocketClient ch = this.chatSession;
				// Only a stopped or inactive client is reset; refresh then reloads contacts and
				// reconnects it to serverHost.
				if (ch != null && (ch.isStopped() || !ch.isActive())) {
					ch.resetStopped();
					refresh();
				}
			}
			// on alive
			if (slr != null) {
				// Exceptions thrown by the listener are swallowed so they cannot break the caller.
				try {
					slr.onResult(0, userId);
				} catch (Exception ignore) {

				}
			}
		}
	}

	/**
	 * Runs DeferredCallTask for the current user; without a user id nothing happens, and without
	 * network the user's own row is marked status 4 using timeout as the timestamp.
	 */
	public final void sync(final long timeout) {
		final String myId = currentUser == null ? "" : currentUser.userId;
		if (TextUtils.isEmpty(myId)) {
			return;
		}
		if (!checkNetwork()) {
			// inform failed
			ChatDataHelper.updateMyselfStatus(resolver, myId, (short) 4, timeout);
			return;
		}
		executor.execute(new DeferredCallTask(this, myId, timeout));
	}

	/**
	 * Broadcasts the network-not-available error on each failed check, so callers need not report
	 * it again.
	 */
	public final boolean checkNetwork() {
		if (!AppUtils.isNetworkConnected(context)) {
			notifier.broadcastError(R.string.error_network_not_available);
			return false;
		}
		return true;
	}

	public final void sendPoke(final String peerId) {
		final String myId = currentUser == null ? "" : currentUser.userId;
		if (TextUtils.isEmpty(myId)) {
			return;
		}
		final String content = "p://".concat(peerId);
		// Local time minus BaseRequest.sTSOffset; the same value identifies the row when its
		// status is changed later.
		final long timestamp = System.currentTimeMillis() - BaseRequest.sTSOffset;
		ChatDataHelper.insertMessageIfAbsent(timestamp, resolver, myId, content,
				(short) 5);
		if (!checkNetwork()) {
			// inform failed
			ChatDataHelper.updateMyselfStatus(resolver, myId, (short) 4, timestamp);
			return;
		}
		// Logged out, the poke is queued as a LoadTask for the next login; unlike sendMessage, no
		// login is started from here.
		if (TrackingInstant.isLoggedIn()) {
			executor.execute(() -> sendWithRetry(timestamp, peerId, myId));
		} else {
			addCallback(new LoadTask(this, peerId, timestamp, myId));
		}
	}

	/**
	 * Stores the message with status 5 first, so it shows locally even when sending fails, and
	 * then sends it now or after the next login.
	 */
	public final void sendMessage(final String peerId, final String content, final boolean notLeaveAlone,
			final String rawArg, final StringResultListener resultListener) {
		final long timestamp = System.currentTimeMillis() - BaseRequest.sTSOffset;
		ChatDataHelper.insertMessageIfAbsent(
				timestamp, resolver, peerId, content, (short) 5);
		// Offline: the row is marked status 4 and the listener receives 195.
		if (!checkNetwork()) {
			// inform failed unable to send
			ChatDataHelper.updateMyselfStatus(resolver, peerId, (short) 4, timestamp);
			if (resultListener != null) {
				resultListener.onResult(195, null);
			}
			return;
		}
		if (TrackingInstant.isLoggedIn()) {

			// Without rawArg the message goes out directly with newRaw null.
			if (rawArg == null || rawArg.length() == 0) {
				executor.execute(() -> sendMessageAsync(timestamp, resultListener,
						SessionManager.this, peerId, content, null, notLeaveAlone));
			} else {
				// rawArg is fetched first; a non-empty result that differs from content rewrites
				// the stored row and is sent as newRaw, while any other outcome sends with newRaw
				// null. content itself is sent unchanged in each case.
				RequestStarter.fetchAsync(context, rawArg, content, new UpdateCallback() {
					@Override
					public void onUpdate(int code, Object result) {
						if (code == 0) {
							final String newArg = (String) result;

							if (newArg != null && newArg.length() > 0 && !newArg.equals(content)) {
								// update content change
								ChatDataHelper.updateContent(timestamp, resolver, peerId, newArg);
								dispatchAsync(timestamp, resultListener, SessionManager.this, peerId, content, newArg,
										notLeaveAlone);
							} else {

								dispatchAsync(timestamp, resultListener, SessionManager.this, peerId, content, null,
										notLeaveAlone);
							}
						} else {
							dispatchAsync(timestamp, resultListener, SessionManager.this, peerId, content, null,
									notLeaveAlone);
						}
					}
				});
			}
		} else {
			// add pending task
			addCallback(new PendingSendTask(timestamp, resultListener, this, rawArg, peerId, content, notLeaveAlone));
			// Logged out: the send waits in a PendingSendTask, and Tracking.sendStatus is called;
			// its exceptions are only printed.
			try {
				Tracking.sendStatus(context, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads contacts, then starts message flow: the socket when paused, otherwise handler message
	 * 1.
	 */
	protected final void refresh() {
		final Context c = context;
		final int recordCount = ChatDataHelper.getRecordCount(c);
		final int timeCalculated = ChatMessageUtils.getMessageTypeBits(joinTime);
		final int syncValue = UserPrefs.getSyncKey(c);
		// Cached records are reused only when some exist and the stored sync key equals the bits
		// derived from joinTime; otherwise stale records are deleted and a full friend sync runs,
		// told whether the key is -1.
		if (recordCount != 0 && syncValue == timeCalculated) {
			loadContactCache(c);
		} else {
			if (recordCount != 0) {
				ChatDataHelper.deleteRecord(c, null);
			}
			FriendSyncManager.getInstance().sync(c, syncValue == -1, new ResultCallback(this, 0));
		}

		if (paused) {
			chatSession.connect(serverHost);
		} else {
			// Drops any queued message 1 before sending an immediate one, so exactly one such
			// message is pending.
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Runs the polling loop on the calling thread; sleeps between requests, so it must not run on
	 * the main thread.
	 */
	final void pollLoop() {
		final MainHandler handler = this.handler;
		try {
			if (polling) {
				return;
			}
			// In socket mode no list request is made; a heartbeat is scheduled only when the
			// client is active and not waiting for a reply.
			if (paused) {
				// the socket session is used instead of polling
				final ChatSocketClient ch = chatSession;
				if (ch != null && ch.isActive() && !ch.isAwaitingResponse()) {
					ch.scheduleHeartbeat();
				}
				return;
			}
			polling = true;
			// A later run raises pollCounter, and this loop then sees counter lower than
			// pollCounter and stops.
			final int counter = ++pollCounter;
			while (TrackingInstant.isLoggedIn()) {
				if (counter < pollCounter) {
					if (polling) {
						return;
					}
					break;
				}

				// Without a server URL the loop stops and, while logged in, asks again through
				// handler message 1 after 10 seconds.
				if (serverUrl == null || serverUrl.length() <= 0) {
					if (counter < pollCounter) {
						return;
					}
					polling = false;
					if (TrackingInstant.isLoggedIn()) {
						handler.sendEmptyMessageDelayed(1, 10000L);
					}
					return;
				}
				final ListRequest listRequest = new ListRequest(pollCursor, serverUrl);
				final int resultCode = listRequest.getJSONResult();

				if (resultCode == 0) {
					// Logging out or switching to the socket during the request ends the loop here
					// without clearing polling.
					if (!TrackingInstant.isLoggedIn() || paused) {
						// break outside to prevent be locked by next heart beat
						return;
					}

					String cursor;
					try {
						// A reply without "l" resets the cursor to an empty string.
						cursor = listRequest.jsonResponse.getString("l");
					} catch (Exception e) {
						cursor = "";
					}
					pollCursor = cursor;

					ArrayList<String> serverMessageList = listRequest.getItems();
					// More than five items are deduplicated through a HashSet, which loses their
					// order; five or fewer pass through as they are.
					if (serverMessageList.size() > 5) {
						serverMessageList = new ArrayList<>(new HashSet<>(serverMessageList));
					}
					executor.execute(new ShowToastQuietTask(10, this, serverMessageList));

					// Pause grows 256 ms per item, capped at 15 s, plus 1 s: 3 items sleep 1768
					// ms, 100 items sleep 16000 ms.
					Thread.sleep(Math.min(serverMessageList.size() << 8, 15000) + 1000);
					continue;
				}
				// Failed request: a newer run or socket mode takes over, so this one just returns.
				if (counter < pollCounter || paused) {

					// break outside to prevent be locked by next heart beat
					return;
				}
				// Otherwise polling is cleared, code 44 resets the session, and one retry is
				// queued 10 seconds out.
				polling = false;
				if (resultCode == 44) {
					// invalid sid found
					resetSession(null);
				}
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 10000L);
				return;
			}
			// Reached when the user is logged out or a newer run has cleared polling.
			polling = false;
			if (TrackingInstant.isLoggedIn()) {
				handler.sendEmptyMessageDelayed(1, 10000L);
			}
		} catch (Exception e) {

			// Any exception, including an interrupted sleep, clears polling and queues a retry in
			// 10 seconds while logged in.
			e.printStackTrace();

			polling = false;
			if (TrackingInstant.isLoggedIn()) {
				handler.sendEmptyMessageDelayed(1, 10000L);
			}
		}
	}

	/**
	 * Clears the session id and, for last age ranges 2, 4 and 8, logs in again with credentials
	 * saved in preferences "rxs"; other values leave the session empty.
	 */
	public final void resetSession(final BoundResultCallback bcb) {
		// on session ID Expired
		BaseRequest.setSessionId(null);
		// bcb is wrapped in a DoneCallback queued for the next successful login.
		if (bcb != null) {
			addCallback(new DoneCallback(bcb));
		}
		final Context c = context;
		int lastLogin = UserPrefs.getLastAgeRange(c);
		switch (lastLogin) {
			case 2:
			case 8:
			case 4: {
				SharedPreferences prefs = c.getSharedPreferences("rxs", 0);
				final String loginId = prefs.getString("fW", "");
				final String pw = prefs.getString("fU", "");

				final String countryCode = ChatDataHelper.currentId;
				try {
					// writeLogin is false and stored credentials default to "", so the
					// null-password branch of send cannot fire; send still drops the call while
					// busy is set.
					send(lastLogin,
							loginId, pw, false, null, null, null, null, 0,
							countryCode, null, null, null, null, null, 0L);
				} catch (Exception e) {
					e.getMessage();
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Maps a non-zero login or request result to an action or a broadcast message; code 0 does
	 * nothing.
	 */
	public final void handleErrorCode(int resultCode) {
		if (resultCode == 0) {
			return;
		}
		final Context c = context;
		try {
			switch (resultCode) {
				// These codes start a new login through resetSession instead of showing an error.
				case 44:
				case 101:
				case 129:
					resetSession(null);
					break;
				// Both 126 and 119 log out, but only 126 clears userId.
				case 126:
					UserPrefs.logout(c);
					userId = "";
					notifier.broadcastErrorCode(resultCode, "Please relaunch app");
					break;
				case 193:
					notifier.broadcastErrorCode(resultCode, c.getString(R.string.error_wrong_captcha));
					break;
				case 102:
					notifier.broadcastErrorCode(resultCode, "ERROR no user for hino");
					break;
				case 103:
					notifier.broadcastErrorCode(resultCode, "ERROR not connected");
					break;
				case 119:
					UserPrefs.logout(c);
					notifier.broadcastErrorCode(resultCode, c.getString(R.string.verification_failed));
					break;
				case 120:
					notifier.broadcastErrorCode(resultCode, "ERROR not enough points");
					break;
				case 121:
					notifier.broadcastErrorCode(resultCode, "ERROR in");
					break;
				case 122:
					notifier.broadcastErrorCode(resultCode, "ERROR max limit reached");
					break;
				default:
					// Any unlisted code is shown with its number, for example "ERROR result code :
					// 150" for 150.
					notifier.broadcastErrorCode(resultCode, "ERROR result code : " + resultCode);
					break;
			}
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
	}

	/**
	 * Static access to the private poke send, taking the instance explicitly.
	 */
	public static void sendPokeRequest(SessionManager chatService, final String peerId, long timestamp, String myId) {
		chatService.sendWithRetry(timestamp, peerId, myId);
	}

	/**
	 * Runs one ImageUploadRequest for the poke on the calling thread; any exception is handled
	 * like result code 159.
	 */
	private void sendWithRetry(final long timestamp, final String peerId, final String myId) {
		try {
			final ImageUploadRequest tmp = new ImageUploadRequest(
					context, myId, timestamp, peerId);
			handleError(tmp.getJSONResult(), timestamp, myId);
		} catch (Exception e) {
			e.printStackTrace();
			handleError(159, timestamp, myId);
		}

	}

	/**
	 * Codes 44 and 101 reset the session first; the row update and the true-only-for-0 result then
	 * come from handleResultCode. The third argument is whatever id the row is stored under.
	 */
	private boolean handleError(int resultCode, final long timestamp, final String content) {
		try {
			if (resultCode == 44) {
				// invalid sid found
				resetSession(null);
			} else if (resultCode == 101) {
				resetSession(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handleResultCode(context, resolver, resultCode, content, timestamp);
	}

	/**
	 * Code 0 marks the row found by id and timestamp through markRecalled and broadcasts "aha.sdr"
	 * carrying the id.
	 */
	public static boolean handleResultCode(Context context, final ContentResolver resolver, int resultCode,
			final String content, final long timestamp) {
		try {
			if (resultCode == 0) {
				ChatDataHelper.markRecalled(resolver, content, timestamp);
				// post status
				Intent intent = new Intent("aha.sdr");
				intent.putExtra("live.aha.dt2", content);
				context.sendBroadcast(intent);
				return true;
			} else {
				// Codes 120, 122 and 123 broadcast an error first; every non-zero code marks the
				// row status 4 and returns false.
				if (resultCode == 120) {
					notifier
							.broadcastErrorCode(resultCode, "");
					ChatDataHelper.updateMyselfStatus(resolver, content, (short) 4, timestamp);
				} else if (resultCode == 122) {
					// show maximum limit exceeds
					notifier
							.broadcastErrorCode(resultCode,
									context.getString(R.string.error_size_exceed));
					ChatDataHelper.updateMyselfStatus(resolver, content, (short) 4, timestamp);
				} else if (resultCode == 123) {
					// show message daily limit reached
					notifier
							.broadcastErrorCode(resultCode, context.getString(R.string.error_daily_limit_reached));
					ChatDataHelper.updateMyselfStatus(resolver, content, (short) 4, timestamp);
				} else {
					ChatDataHelper.updateMyselfStatus(resolver, content, (short) 4, timestamp);
				}

			}
		} catch (Exception ignore) {

		}
		return false;
	}

	/**
	 * Lets same-package code such as PendingSendTask reach the instance's resolver.
	 */
	static ContentResolver getResolver(SessionManager chatService) {
		return chatService.resolver;
	}

	/**
	 * Moves the send onto the executor so the fetch callback does not block on the network
	 * request.
	 */
	static void dispatchAsync(final long timestamp, final StringResultListener resultListener,
			final SessionManager cs, final String peerId, final String content, final String newRaw,
			final boolean notLeaveAllone) {
		executor.execute(() -> sendMessageAsync(timestamp, resultListener, cs, peerId, content, newRaw, notLeaveAllone));
	}

	/**
	 * Sends one message with a 20000 ms timeout, updates the stored row through handleError, then
	 * hands the raw result code to the listener.
	 */
	public static void sendMessageAsync(final long timestamp, final StringResultListener resultListener,
			final SessionManager cs, final String peerId, final String content, final String newRaw,
			final boolean notLeaveAllone) {
		final Context context = cs.context;
		try {
			final int resultCode = new MessageRequest(cs.context, peerId, content, newRaw, timestamp)
					.getJSONResult(20000);

			// The feedback notice applies only to successful sends to reserved user ids.
			if (cs.handleError(resultCode, timestamp, peerId) && AppUtils.isReservedUserId(peerId)) {
				final long nowMillis = System.currentTimeMillis();
				// send the feedback notice at most every 12 hours
				if (nowMillis - context.getSharedPreferences("srxRmt", 0).getLong("sendSp", 0L)
						> 43200000L) {
					notifier.sendStatusMessage(nowMillis, peerId, context.getString(R.string.support_msg_feedback));
				}
				try {
					// The stamp is rewritten on every such success, not only when a notice was
					// sent. A send at 10:00 followed by one at 15:00 shows no second notice and
					// moves the stamp to 15:00, so a notice needs more than 12 hours without a
					// successful send.
					context.getSharedPreferences("srxRmt", 0).edit().putLong("sendSp", nowMillis).apply();
				} catch (Exception ignore) {

				}
			}
			if (resultListener != null) {
				resultListener.onResult(resultCode, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the session id, the current user and the socket connection, and drops the shared
	 * instance so getInstance builds a new one; userId and queued callbacks are left as they are.
	 */
	public final void logout() {

		BaseRequest.sSessionId = null;

		currentUser = null;
		try {
			chatSession.disconnect();
		} catch (Exception ignore) {

		}

		instance = null;
	}

	/**
	 * Sends content to peerId through DispatchRunnable2 on the executor; empty content, peers in
	 * skipSet and a missing network skip it.
	 */
	public static void enqueueStatus(final Context context, final String peerId, final String content) {
		if (content.length() == 0 || skipSet.contains(peerId)) {
			return;
		}
		if (!AppUtils.isNetworkConnected(context)) {
			return;
		}
		executor.execute(new DispatchRunnable2(6, peerId, content));
	}

	/**
	 * Ignores an empty uid and the device's own registration id. Without a session id, the
	 * TaskRunnable2 waits in the queue for the next login; with one, a BackgroundTask runs at
	 * once.
	 */
	public static void requestSend(final Context context, final String uid) {
		if (uid == null || uid.length() == 0) {
			return;
		}
		if (uid.equals(RegistrationStore.getRegistrationId(context))) {
			return;
		}
		if (BaseRequest.sSessionId == null) {
			addCallback(new DoneListener() {
				@Override
				public void onDone() {
					executor.execute(new TaskRunnable2(0, uid, context));
				}
			});
		} else {
			executor.execute(new BackgroundTask(uid, context));
		}

	}

	public static int getLatestCount() {
		return latestCount;
	}

	/**
	 * Runs the request that ActivityNavigator.findRequest builds for this peer and timestamp, on
	 * the calling thread; a null request does nothing.
	 */
	public static void doRequest(SessionManager chatService, final String peerId, long timestamp, boolean result) {
		final JsonRequest smsRequest = ActivityNavigator.findRequest(chatService.context, userId,
				chatService.resolver, peerId, timestamp, result);
		if (smsRequest != null) {
			final int jsonResult = smsRequest.getJSONResult();
			// Code 44 queues the request, peer and timestamp in a BoundResultCallback for the next
			// login, then starts that login.
			if (jsonResult == 44) {
				try {
					chatService.resetSession(new BoundResultCallback(chatService, smsRequest, peerId, timestamp));
				} catch (Exception e) {
					e.getMessage();
					e.printStackTrace();
				}
			} else {
				chatService.handleError(jsonResult, timestamp, peerId);
			}
		}
	}

	/**
	 * Code 555 marks the row status 4 and broadcasts the reply's "d" value as text; any other code
	 * goes through handleError.
	 */
	public static void handleStatus(final SessionManager chatService,
			final JsonRequest smsRequest, final String peerId, long timestamp) {
		final int jsonResult = smsRequest.getJSONResult();
		if (jsonResult == 555) {
			try {
				ChatDataHelper
						.updateMyselfStatus(chatService.resolver, peerId, (short) 4, timestamp);
				long expire = smsRequest.response.getLong("d");

				notifier.broadcastErrorCode(jsonResult, "" + expire);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} else {
			chatService.handleError(jsonResult, timestamp, peerId);
		}
	}

	/**
	 * Runs the login request on the calling thread with an 8-second timeout and applies its reply.
	 */
	public static void handleLoginResponse(SessionManager chatService,
			final String loginId,
			final String password,

			final int version,
			final String region,
			final boolean getKey,
			String deviceType,
			String email,
			String country,
			final int ageRange, String hobbies, String headline, String avatarUrl,
			String imageUrl, String location,
			long batteryLevel,
			final StringResultListener slr,
			final boolean writeToDb) {
		String videoDesc = "";
		final Context context = chatService.context;
		final int savedVersionCode = AppUtils.getVersionCode(context);
		final LoginRequest login = new LoginRequest(chatService.context, version, loginId, password, region,
				getKey, deviceType, savedVersionCode, email, country, ageRange, hobbies, headline, avatarUrl,
				imageUrl, location, batteryLevel);
		final int resultCode = login.getJSONResult(8000);// use 8 seconds
		long millisOffset = 0L;

		// Code 0 fills the session state; 444 is broadcast as 122; 160 and 119 report to slr; any
		// other code clears the session and goes to handleErrorCode.
		switch (resultCode) {
		case 0:

			// check status
			long flags;
			try {
				flags = login.response.getLong("ut");
			} catch (Exception e) {
				e.printStackTrace();
				flags = 0;
			}

			// The "ut" flags, or 0 when missing, are kept in ChatDataHelper.syncTimeOffset and
			// later passed to UserPrefs.saveUserInfo and resendTo.
			ChatDataHelper.syncTimeOffset = flags;

			// With bit value 4 set, the suspension message is broadcast as 405 and the login stops
			// with busy cleared; no session id is stored.
			if ((flags & 4L) != 0) {
				notifier.broadcastErrorCode(405,
						context.getString(R.string.sys_msg_account_suspended, "reinstate@support.example"));
				// cannot login here.
				chatService.busy = false;
				return;
			} else {

				login.response.optLong("nn", 0L);
				login.response.optLong("low", 0L);

				login.loadKey();

				long serverTime;
				try {
					serverTime = login.response.has("ts") ?

							login.response.getLong("ts") :

							0;
				} catch (Exception e) {
					serverTime = 0;

				}

				// A positive server time is shared with ListRequest, ChatSocketClient and
				// ChatDataHelper; 0 from a missing or bad "ts" leaves them alone.
				if (serverTime > 0) {
					ListRequest.setLastTimestamp(serverTime);
					ChatSocketClient.setLastServerTimestamp(serverTime);
					ChatDataHelper.lastTime = serverTime;
				}

				// get sessionId
				String sid;
				try {
					sid = login.response.getString("s");
				} catch (Exception e2) {
					e2.printStackTrace();
					sid = null;
				}

				// A missing "pts" stores -1 as the badge count.
				int badgeCount;
				try {
					badgeCount = login.response.getInt("pts");
				} catch (Exception e1) {
					e1.printStackTrace();
					badgeCount = -1;
				}

				// set this badge count here

				ChatDataHelper.badgeCount = badgeCount;
				ChatDataHelper.setVipExpire(context, login.response.optLong("vip", 0L));
				try {
					chatService.joinTime = login.response.getLong("j");
				} catch (Exception e1) {
					e1.printStackTrace();
					chatService.joinTime = -1;
				}

				try {
					login.response.getInt("v");
				} catch (Exception e) {
					// Nothing
				}

				try {
					// Only type "n" selects polling; a missing "type" also gives false, so polling
					// is used.
					chatService.paused = !"n"
							.equals(login.response.getString("type"));
				} catch (Exception e) {
					chatService.paused = false;
				}

				try {
					final String echoServerIp = login.response.getString("e");
					chatService.serverUrl = echoServerIp != null && echoServerIp.length() > 0 ?
							("http://" + echoServerIp + "/") :
							"";
				} catch (Exception e1) {
					e1.printStackTrace();
					chatService.serverUrl = "";
				}
				try {
					final String echoServerIp = login.response.getString("e");
					serverHost = echoServerIp != null && echoServerIp.length() > 0 ?
							(echoServerIp.indexOf(':') < 0 ? echoServerIp : echoServerIp.substring(0, echoServerIp.indexOf(':'))) :
							"";
				} catch (Exception e1) {
					e1.printStackTrace();
					serverHost = "";
				}

				// The offset is device time minus "ls": with now 10000 and "ls" 9000 it is 1000. A
				// missing "ls" leaves it 0, and it is stored with the session id.
				try {
					final long now = System.currentTimeMillis();
					millisOffset = login.response.getLong("ls");
					millisOffset = now - millisOffset;
				} catch (final Exception e) {
					e.printStackTrace();
				}

				if (login.response.has("img")) {

					try {
						String tmpList = login.response.getString("img");
						// An empty or "[]" image list is stored as the empty string.
						if (tmpList == null || tmpList.length() == 0 || tmpList.equals("[]")) {
							tmpList = "";
						}
						imageList = tmpList;
					} catch (Exception e) {
						e.printStackTrace();
						imageList = "";
					}
				}

				BaseRequest.setSessionIdAndTimeStamp(context, sid, millisOffset);

				final SharedPreferences prefs = context.getSharedPreferences("srmt", Context.MODE_PRIVATE);
				// The session id is written to preferences "srmt" only when it differs from the
				// stored one.
				if (!prefs.getString("sId", "").equals(sid)) {
					prefs.edit().putString("sId", sid).apply();
				}

				try {
					login.response.getString("k");
				} catch (final Exception e) {
					// do nothing
				}
				// The same "ls" value, or -1 when missing, becomes the time passed to
				// updateLatest.
				long lastSeen;
				try {
					lastSeen = login.response.getLong("ls");
				} catch (final Exception e) {
					lastSeen = -1;
				}

				String nickname = "";
				try {
					nickname = login.response.getString("n");
					if (nickname == null || nickname.length() == 0 || nickname.equals("[]")) {
						nickname = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					nickname = "";
				}

				// With writeToDb the flags are saved with the nickname; otherwise -1 is passed in
				// their place.
				UserPrefs.saveUserInfo(writeToDb ? ChatDataHelper.syncTimeOffset : -1L, context,
						nickname);
				lastNickname = nickname;

				// One try covers all these keys, so a missing one skips those after it: without
				// "zs", ngrLevel, the latest count and hobbies keep their old values.
				try {
					zoneCount = login.response.getInt("zc");
					zoneSize = login.response.getInt("zs");
					ngrLevel = login.response.getInt("ngr");
					updateLatest(login.response.getInt("c2"), lastSeen);
					SessionManager.hobbies = login.response.getString("hob");
					final String rtc = login.response.optString("rtc", "");
					if (rtc != null && rtc.length() > 0) {
						CdnConfig.euServerUrl = "https://".concat(rtc);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// A missing "l" sets the poll cursor to null.
					pollCursor = login.response.getString("l");
				} catch (Exception e) {
					e.printStackTrace();
					pollCursor = null;
				}

				try {
					if (login.response.has("sm")) {
						systemMessage = login.response.getString("sm");
					}
					if (login.response.has("c")) {
						final String cId = login.response.getString("c");
						ChatDataHelper.currentId = cId;
					}

					// A non-empty local channel that differs from the server's "c" replaces it
					// locally and is sent back as a profile update under key "c", whose result is
					// ignored.
					if (chatService.channel != null && chatService.channel.length() > 0 && (ChatDataHelper.currentId == null
							|| !ChatDataHelper.currentId.equals(chatService.channel))) {
						final ArrayList<String> names = new ArrayList<>();
						final ArrayList<String> values = new ArrayList<>();
						names.add("c");
						values.add(chatService.channel);
						ChatDataHelper.currentId = chatService.channel;
						ProfileUpdateRequest.enqueueProfileUpdate(context, names, values, new EmptyUpdateCallback());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				String onlineUserId;
				try {
					onlineUserId = login.response.getString("h");
				} catch (Exception e2) {
					e2.printStackTrace();
					onlineUserId = null;
				}

				// Without "h" none of this runs: userId and the account stay as before, and slr is
				// never called for this login.
				if (onlineUserId != null) {
					userId = onlineUserId;
					TrackingInstant.switchAccount(context, onlineUserId);
					try {
						chatService.groupCount = login.response.getInt("g");
					} catch (Exception e1) {
						chatService.groupCount = 0;
					}
					try {
						if (login.response.has("vd")) {
							videoDesc = login.response.optString("vd");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					videoDescription = videoDesc;

					UserPrefs.saveProfile(groupCount, context, userId);

					if (slr != null) {
						try {
							slr.onResult(0, onlineUserId);
						} catch (Exception ignore) {

						}
					}
				}

				// When a key was asked for, it is replaced even by null, so a reply without "pk"
				// makes the next send ask again.
				if (getKey) {
					String key;
					try {
						key = login.response.has("pk") ? login.response.getString("pk") : null;
					} catch (Exception e) {
						key = null;
					}
					publicKey = key;

				}

				// Cleared before refresh so a poll loop started by it does not return at its first
				// guard.
				chatService.polling = false;

				chatService.refresh();
				// Broadcast only for logins with writeToDb, carrying "vn" or 0.
				if (writeToDb) {
					final Intent intent = new Intent("aha.lacd");
					int dt;
					try {
						dt = login.response.getInt("vn");
					} catch (Exception e) {
						e.printStackTrace();
						dt = 0;
					}
					intent.putExtra("live.aha.dt", dt);
					intent.setPackage("live.aha.n");
					context.sendBroadcast(intent);
				}
				// Each queued callback runs on the executor inside an ActivityTaskRunnable, and
				// the queue is cleared under the same lock, so addCallback waits and its entry
				// lands in the queue for a later login.
				final ArrayList<DoneListener> callbacks = pendingCallbacks;
				synchronized (callbacks) {
					if (callbacks.size() > 0) {
						final int size = callbacks.size();
						for (int i = 0; i < size; ++i) {
							final DoneListener ltr = callbacks.get(i);
							executor.execute(new ActivityTaskRunnable(ltr, 3));
						}
						callbacks.clear();
					}
				}

				// Uploads any avatar picked before login, then checks the special-day banners.
				flushPendingFiles(context);

				SpecialDayBanners.checkAndShow(context);

			}
			break;
		case 444:
			notifier.broadcastErrorCode(122, context.getString(R.string.account_deleted));
			return;
		case 160:
			// busy is cleared and slr gets the code; no error is broadcast.
			chatService.busy = false;
			if (slr != null) {
				try {
					slr.onResult(resultCode, null);
				} catch (Exception ignore) {

				}
			}
			return;
		case 119:
			// Logs out and broadcasts 126 with the verification message, while slr still receives
			// 119.
			UserPrefs.logout(context);
			notifier.broadcastErrorCode(126, context.getString(R.string.verification_failed));
			if (slr != null) {
				try {
					slr.onResult(resultCode, null);
				} catch (Exception ignore) {

				}
			}
			chatService.busy = false;
			return;
		default:

			// busy is cleared before handleErrorCode, because for 44, 101 or 129 that call starts
			// a new login through send, which would otherwise be dropped.
			BaseRequest.setSessionIdAndTimeStamp(context, null, 0L);
			chatService.busy = false;

			chatService.handleErrorCode(resultCode);

			if (slr != null) {
				try {
					slr.onResult(resultCode, null);
				} catch (Exception ignore) {

				}
			}
			return;
		}
		// Reached only after code 0 ends the login.
		chatService.busy = false;
	}

	/**
	 * Expects two files, avatar then thumbnail. Names holding "__" get the user id inserted,
	 * copied into CdnConfig.rootDir and the originals deleted: "a__1.jpg" with id "u7" becomes
	 * "a_u7_1.jpg".
	 */
	public static void flushPendingFiles(final Context context) {
		if (pendingFiles != null) {
			pendingFiles[0].getName();
			try {
				String newName, newThumb;
				final String uid = SessionManager.userId;
				if (pendingFiles[0].getName().indexOf("__") > -1) {
					newName = pendingFiles[0].getName().replace("__",
							"_" + uid + "_");
					newThumb = pendingFiles[1].getName().replace("__",
							"_" + uid + "_");

					final File avatar = new File(CdnConfig.rootDir, newName);
					final File thumbnail = new File(
							CdnConfig.rootDir,
							newThumb);

					AppUtils.copyFile(pendingFiles[0], avatar);
					AppUtils.copyFile(pendingFiles[1], thumbnail);
					pendingFiles[0].delete();
					pendingFiles[1].delete();
					pendingFiles[0] = avatar;
					pendingFiles[1] = thumbnail;
				}
				else {
					pendingFiles[1].getName();
				}

				// Both files are uploaded; on code 0 the cached avatar is dropped and "aha.avtard"
				// is broadcast, and pendingFiles is cleared after any result.
				FriendManager.uploadFiles(context, pendingFiles[0],
						pendingFiles[1],
						true,
						new UpdateCallback() {
							@Override
							public void onUpdate(int jsonResult, Object item) {
								try {
									if (jsonResult == 0) {

										ChatPrefs.clearCachedAvatar();
										context.sendBroadcast(
												new Intent("aha.avtard"));

									}
									SessionManager.pendingFiles = null;
								}
								catch (Exception e) {
									SessionManager.pendingFiles = null;
									e.printStackTrace();
								}
							}
						});

			}
			catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
			}
		}
	}

	public static void processStamp(final SessionManager chatService,
			final String text, final StringResultListener resultListener, final int type,
			final String peerId, final boolean notLeaveAlone, final boolean allowAd) {
		/*
		 * extract id send <code>W://STAMP_</code><b>stamp_id</b>_
		 * <b>stamp_name</b>
		 */
		String id = null;

		if (text.startsWith("W://STAMP_")) {
			String tmpTxt = text.substring(10);
			int tmpInt = tmpTxt.indexOf('_');
			if (tmpInt > -1) {
				id = tmpTxt.substring(0, tmpInt);
			}
		}

		// Text without the prefix or without an underscore after the id reports 888 to the
		// listener.
		if (id == null) {
			if (resultListener != null) {
				try {
					resultListener.onResult(888, null);
				} catch (Exception ignore) {

				}
			}
		} else {
			// Only type 0 sends; any other type does nothing and does not call the listener.
			if (type == 0) {
				long now = System.currentTimeMillis() - BaseRequest.sTSOffset;
				final ContentResolver resolver = chatService.resolver;
				ChatDataHelper.insertMessageIfAbsent(
						now, resolver, peerId, text,
						(short) 5);

				// The request carries the text without its first four characters, "STAMP_12_smile"
				// in the example, followed by a fixed suffix.
				final JsonRequest stampRequest = new MessageStampRequest(peerId, SessionManager.userId,
						text.substring(4) + "_STAMP_KEY_PLACEHOLDER", now, notLeaveAlone);

				final int resultCode = stampRequest.getJSONResult();

				// Code 555 marks the row status 4, reads the friend, broadcasts "d" and returns
				// without calling the listener; if reading "d" throws, the listener still gets
				// 555.
				if (resultCode == 555) {
					try {

						ChatDataHelper
								.updateMyselfStatus(resolver, peerId, (short) 4, now);
						long expire = stampRequest.response.getLong("d");

						FriendManager.getFriendFromDb(chatService.context, peerId);
						notifier.broadcastErrorCode(resultCode, "" + expire);
						return;
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				} else if (chatService.handleError(resultCode, now, peerId)) {
					int badgeCount;
					try {
						badgeCount = stampRequest.response.has("pts") ?
								stampRequest.response.getInt("pts") :
								-1;
					} catch (Exception e1) {
						badgeCount = -1;
					}
					if (badgeCount > -1) {
						// set this badge count here
						ChatDataHelper.badgeCount = badgeCount;
					}
				}
				if (resultListener != null) {
					try {
						// The listener gets the result code together with the original stamp text.
						resultListener.onResult(resultCode, text);
					} catch (Exception ignore) {

					}
				}
			}
		}
	}

	/**
	 * Sorts the list in place with ChatSocketClient.messageOrder before the dispatcher sees it;
	 * errors are only printed.
	 */
	public static void sortAndDispatch(SessionManager chatService, List list) {
		try {
			Collections.sort(list, ChatSocketClient.messageOrder);
			chatService.dispatcher.handleMessages(list);
		} catch (Exception e) {
			list.size();
			e.printStackTrace();
		}
	}

	/**
	 * The own id rebuilds the profile from static login state with last-seen set to now; other ids
	 * come from the content provider first, then trackingMap, and nothing is broadcast when both
	 * miss.
	 */
	public static void resendTo(Context context, String to) {
		if (userId != null && userId.equals(to)) {

			// resend own profile
			context.sendBroadcast(new Intent("aha.avtard"));
			final UserProfile user = new UserProfile(groupCount,
					userId,
					lastNickname,
					ChatDataHelper.currentId);

			user.setLastSeen(System.currentTimeMillis());
			user.setImageFile(imageList);
			user.setFlags(ChatDataHelper.syncTimeOffset);
			notifier.broadcastUpdate(user);
		} else {
			UserProfile tmp = TrackingInstant.findCachedUser(context.getContentResolver(), to, true);
			if (tmp == null) {
				tmp = trackingMap.get(to);
			}
			if (tmp != null) {
				notifier.broadcastUpdate(tmp);
			}
		}
	}

	/** Ids whose own avatar was already asked for in this process (ChatPrefs.getBlurAvatar). */
	public static final HashSet<String> queriedIds = new HashSet<>();

	/**
	 * The avatar file of id is on disk: the drawn copy is dropped and the screens showing the
	 * own avatar are told ("aha.avtard") to load it again.
	 */
	public static void refreshAvatar(android.app.Activity activity, String id) {
		// Recording the id keeps it in the set of ids already asked for.
		queriedIds.add(id);
		ChatPrefs.clearCachedAvatar();
		activity.sendBroadcast(new Intent("aha.avtard"));
	}

	/**
	 * Downloads the avatar file imageName of id into CdnConfig.rootDir; once it is there, the
	 * screens showing the own avatar are told ("aha.avtard") to load it.
	 */
	public static void downloadAvatar(final android.app.Activity activity, String id, String imageName) {
		queriedIds.add(id);
		// The broadcast follows only a fetch reporting code 0; other codes leave the drawn copy in
		// place.
		TrackingInstant.requestFetch(activity, (code, key) -> {
			if (code == 0) {
				ChatPrefs.clearCachedAvatar();
				activity.sendBroadcast(new Intent("aha.avtard"));
			}
		}, imageName);
	}

	/**
	 * Delegates to AvatarCache under the given user id.
	 */
	public static void cacheBitmap(String userId, Bitmap image) {
		AvatarCache.cacheBitmap(userId, image);
	}

	/**
	 * Locks the same list that handleLoginResponse drains, so an entry is never lost mid-drain.
	 */
	public static void addCallback(DoneListener listener) {
		synchronized (pendingCallbacks) {
			pendingCallbacks.add(listener);
		}
	}

	/**
	 * Fills AvatarCache.pendingKeys from the JSON string array under "haveME" only when the set is
	 * empty, so repeated refreshes do not reload it. A malformed entry stops the loop and keeps
	 * those added before it.
	 */
	public static void loadContactCache(Context context) {
		try {
			if (AvatarCache.pendingKeys.size() == 0) {
				final SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
				final String out = prefs.getString("haveME", null);
				if (out != null) {
					final JSONArray array = new JSONArray(out);
					final int len = array.length();
					for (int i = 0; i < len; ++i) {
						AvatarCache.pendingKeys.add(array.getString(i));
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by getInstance and cleared by logout.
	 */
	private static SessionManager instance;

	/**
	 * Builds the shared instance on first use or after logout; later calls return it whatever
	 * context they pass.
	 */
	public static SessionManager getInstance(final Context context) {
		if (instance == null) {
			instance = new SessionManager(context);
		}
		return instance;
	}

}
