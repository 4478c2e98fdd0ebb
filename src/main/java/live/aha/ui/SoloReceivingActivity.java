/*
 * Shows an incoming-call screen that can wake the device and appear over the lock screen, plays a
 * ringtone, can vibrate, and treats the call as missed after 30 seconds. Answering stops the
 * alerts and cancels the timeout; with callMode 0 it shows a progress dialog and hands a
 * BackgroundTask to SessionManager.executor, otherwise it starts the call through
 * VideoCallLauncher and finishes. Declining by button, by back key or by leaving the screen
 * unanswered goes through declineCall. The timeout and, for a nonzero callMode, a matching remote
 * hang-up broadcast both save a note of kind 6 and post a missed-call notification. requestStatus
 * and cancelAndFinish share the volatile cancelled flag, so an accept result that arrives after
 * the screen is dismissed is dropped.
 */
package live.aha.ui;

import app.util.AppUtils;
import app.effect.AvatarCache;
import app.effect.UserProfile;
import app.effect.UserProfile2;
import app.chat.CdnConfig;
import app.chat.NotificationHelper;
import app.listeners.ImageUpdateListener;
import app.listeners.ReceivingCancelListener;
import app.listeners.VideoCallLauncher;
import app.network.call.AcceptRequest;
import app.network.call.DeclineCallRequest;
import app.network.call.DeclineFriendRequest;
import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class SoloReceivingActivity extends Activity implements View.OnClickListener  {

	/**
	 * Default callMode when the intent has no mode extra. callMode 0 equals NONE, so that mode
	 * uses the accept-request path and skips the note record on remote hang-up.
	 */
	final public static int NONE = 0;


	/**
	 * Static, so it is shared by every instance and overwritten in each onCreate.
	 */
	private static Uri ringtoneUri;
	/**
	 * Volatile because cancelAndFinish writes it and requestStatus reads it, and the two may run
	 * on different threads.
	 */
	private volatile boolean cancelled = false;
	private UserProfile contact;
	private Ringtone ringtone;
	protected String peerId;
	/**
	 * Parsed only when callMode is not NONE; otherwise it stays null when passed to
	 * saveNoteRecord.
	 */
	protected Uri mediaUri;
	protected boolean muted = false;
	/**
	 * Starts from the intent extra (default true), and the video button can flip it before
	 * answering. The current value goes into note records and VideoCallLauncher.
	 */
	protected boolean videoEnabled = true;
	protected boolean speakerOn = true;
	private ImageView muteButton, videoButton, speakerButton, iconView;
	private int callMode;
	/**
	 * Read once from the pre_vibrate preference; every Vibrator.cancel call is gated on it.
	 */
	private boolean vibrate;
	/**
	 * Stays null when the JSON extra is missing or does not parse.
	 */
	protected UserProfile2 sessionInfo;
	
	/**
	 * Uses the no-argument Handler constructor, so its messages run on the looper of the thread
	 * that builds the activity.
	 */
	private Handler timeoutHandler = new ReceivingHandler() ;


	public static void setRingtoneUri(final String uri) {
		ringtoneUri = Uri.parse(uri);
	}

	/**
	 * Set only on the nonzero-mode answer path, so that onUserLeaveHint does not decline a call
	 * that was already answered.
	 */
	protected boolean answered = false;

	/**
	 * Stops the ringtone and vibration, then cancels the timeout so the call is not also logged as
	 * missed. It sends a decline request chosen by callMode, using BaseRequest.sTmpSessionId. A
	 * nonzero mode also saves a note of kind 7.
	 */
	private void declineCall() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}

		if (vibrate) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).cancel();
		}

		AppUtils.showShortToast(this, R.string.call_declined);

		timeoutHandler.removeMessages(ReceivingHandler.MSG_TIMEOUT);

		if (callMode == 0) {
			DeclineCallRequest.decline(0, this, peerId,
					BaseRequest.sTmpSessionId);
		} else {
			DeclineFriendRequest.decline(0, this, peerId,
					BaseRequest.sTmpSessionId);
			ChatDataHelper.saveNoteRecord(getContentResolver(),
					contact.userId, videoEnabled, 7,
					mediaUri, null);

		} /* end declined */

	}

	/**
	 * Looks the avatar up in three places in turn: the AvatarCache memory cache, then a file under
	 * CdnConfig.rootDir, which is decoded and stored with SessionManager.cacheBitmap, and finally
	 * UserProfile.loadAvatar. Decode and IO errors are swallowed and leave the view unchanged.
	 */
	private void showAvatar(ImageView iconView, String file) {
		final Bitmap bitmap = AvatarCache.getCachedBitmap(file);
		if (bitmap != null) {
			iconView.setImageBitmap(bitmap);
		} else {
			final File avatarFile = new File(CdnConfig.rootDir, file);
			if (avatarFile.exists()) {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					final BufferedInputStream bis = new BufferedInputStream(
							new FileInputStream(avatarFile));

					// decodeStream returns null for data it cannot decode; in that case nothing is
					// cached or shown.
					final Bitmap b = BitmapFactory.decodeStream(bis);
					try {
						bis.close();
					} catch (Exception e) {
					}
					if (b != null) {
						SessionManager.cacheBitmap(file, b);
						iconView.setImageBitmap(b);
					}
				} catch (Exception e) {
				} finally {
					try {
						baos.close();
					} catch (Exception e) {
					}
				}

			} else {
				// This fallback passes the contact's own imageFile and gender, not the file
				// argument; the file argument goes only to ImageUpdateListener.
				final UserProfile profile = contact;
				UserProfile.loadAvatar(this, iconView, profile.imageFile, 
						profile.gender, new ImageUpdateListener(this, file, iconView), false, profile.getFlags());
			}
		}
	}

	/**
	 * Handles the remote hang-up broadcast. It is registered only between onResume and onPause.
	 */
	final private BroadcastReceiver hangupReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				final String action = intent.getAction();
				if (action.equals("aha.friend.remotecel")) {
					final String remotePeerId = intent.getStringExtra("live.aha.dt");
					// Only a hang-up for the peer this screen is ringing for closes it; a hang-up
					// for any other peer is ignored.
					if (remotePeerId.equals(peerId )) {
						if (callMode != NONE) {
							ChatDataHelper.saveNoteRecord(getContentResolver(),
									contact.userId, videoEnabled, 
									6, mediaUri, null);
							
							NotificationHelper.postMissedCall(
									SoloReceivingActivity.this, contact);
						}

						if (ringtone != null) {
							ringtone.stop();
						}
						SoloReceivingActivity.this.finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private final IntentFilter hangupFilter = new IntentFilter("aha.friend.remotecel");

	@Override
	protected final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// These window flags let the screen show over the keyguard, turn the display on and keep
		// it on while ringing.
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		final PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);

		// A non-interactive device (screen off) gets the full-screen layout; an awake device gets
		// the normal one.
		final boolean full = !mgr.isInteractive();
		setContentView(full ? R.layout.activity_solo_receiving_full
				: R.layout.activity_solo_receiving);

		final Intent intent = getIntent();

		// The contact comes from extra dt, while peerId comes from dt3. The code below reads
		// contact fields without a null check.
		contact = FriendManager.getFriendFromDb(this,
				intent.getStringExtra("live.aha.dt"));
		peerId = intent.getStringExtra("live.aha.dt3");
		callMode = intent.getIntExtra("live.aha.dt5", NONE);
		videoEnabled = intent.getBooleanExtra("live.aha.dt6", true);
		try {
			sessionInfo = UserProfile2.fromJson(new JSONObject(intent.getStringExtra("live.aha.dt8")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		final TextView tv = (TextView) findViewById(R.id.tv_name);
		tv.setText(contact.getMaskedName());

		muteButton = (ImageView) findViewById(R.id.bt_mute);
		muteButton.setOnClickListener(this);
		videoButton = (ImageView) findViewById(R.id.bt_video);
		videoButton.setOnClickListener(this);
		speakerButton = (ImageView) findViewById(R.id.bt_speaker);
		speakerButton.setOnClickListener(this);

		iconView = (ImageView) findViewById(R.id.iv_icon);
		final String iconFile = contact.imageFile;
		// The avatar is loaded only for a non-empty image file name; otherwise the layout's own
		// image stays.
		if (iconFile != null && iconFile.length() > 0) {

			showAvatar(iconView, iconFile);
		}

		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		vibrate = sp.getBoolean("pre_vibrate", false);
		if (vibrate) {
			final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern alternates off and on durations: wait 1500 ms, vibrate 500 ms, wait 1500
			// ms, vibrate 500 ms. Repeat index 0 loops it until cancel.
			final long[] pattern = { 1500, 500, 1500, 500 };

			v.vibrate(pattern, 0);
		}

		// ringtone
		final String ringtoneStr = sp.getString("solo_sound", "unknown");
		// The default value unknown, or an empty preference, selects a sound bundled in this
		// package; any other value is used as a ringtone URI.
		if (ringtoneStr.equals("unknown") || ringtoneStr.equals("")) {
			setRingtoneUri("android.resource://" + getPackageName() + "/2131820554");
		} else {
			setRingtoneUri(ringtoneStr);
		}
		if (ringtoneUri != null) {
			ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
		}
		// RingtoneManager.getRingtone can return null for a URI it cannot resolve, so play is
		// guarded.
		if (ringtone != null) {
			ringtone.play();
		}

		if (callMode != NONE) {
			final String mediaUriStr = intent
					.getStringExtra("live.aha.dt7");
			this.mediaUri = Uri.parse(mediaUriStr);
		}
		final View answerButton = findViewById(R.id.bt_answer);
		answerButton.setOnClickListener(this);
		final View doneButton = findViewById(R.id.bt_decline);
		doneButton.setOnClickListener(this);

		final TextView callStatus = (TextView) findViewById(R.id.tv_call_status);
		callStatus.setText(videoEnabled ? R.string.calling_video
				: R.string.calling_audio);
		TrackingInstant.loadCompoundIcon(this, callStatus, contact.getCity(), true, false);

		// The drag listener goes on the parent of layout_frame, so that drags starting on the
		// frame scroll the whole root view.
		final View rightLayout = findViewById(R.id.layout_frame);
		final View rootView = (View) rightLayout.getParent();
		rootView.setOnTouchListener(new TouchScrollListener(rootView, rightLayout));

		// treat the call as missed when nobody answers within 30 seconds
		timeoutHandler.sendEmptyMessageDelayed(ReceivingHandler.MSG_TIMEOUT, 30*1000);
	}

	/**
	 * Removing the pending timeout keeps a destroyed screen from later saving a missed-call note
	 * and posting a notification.
	 */
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		
		timeoutHandler.removeMessages(ReceivingHandler.MSG_TIMEOUT);
		try {
			if (ringtone != null) {
				ringtone.stop();
				ringtone = null;
			}

			if (vibrate) {
				final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registered here and unregistered in onPause, so hang-ups are only seen while the screen is
	 * in the foreground.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(hangupReceiver,
						hangupFilter);
	}

	@Override
	public final void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(hangupReceiver);
	}

	/**
	 * Leaving the screen, for example with Home, while the call is unanswered counts as a decline.
	 */
	@Override
	protected final void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (!answered) {
			declineCall();
			finish();
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back declines the call, and the key is then passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			declineCall();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onClick(final View v) {
		final int id = v.getId();
		if (id == R.id.bt_answer) {
			if (ringtone != null) {
				ringtone.stop();
			}

			if (vibrate) {
				final Vibrator v0 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v0.cancel();
			}
			// Cancels the timeout first so that a slow accept is not also recorded as missed.
			timeoutHandler.removeMessages(ReceivingHandler.MSG_TIMEOUT);
			if (callMode == 0) {
				// Mode 0 waits on a cancelable progress dialog; the accept work runs as
				// BackgroundTask code 2 on the shared executor.
				ChatDataHelper.showProgressWithListener(this,
						R.string.please_wait, new ReceivingCancelListener(this));
				SessionManager.executor.execute(new BackgroundTask(2,
						this, this));
			} else {
				// Copies the fields into locals before starting the call. The call starts with
				// launch type 3 and the current video choice.
				final UserProfile2 info = this.sessionInfo;
				final String remotePeerId = peerId;
				final boolean isVideo = this.videoEnabled;
				final Uri mediaUri = this.mediaUri;
				new VideoCallLauncher(false).startCall(3, this, mediaUri, info, remotePeerId, isVideo);

				// Set before finish, so the leave-hint path does not decline the call that was
				// just answered.
				answered = true;

				finish();
			}
		} else if (id == R.id.bt_decline) {
			declineCall();
			finish();
		} else if (id == R.id.bt_mute) {
			// The mute, video and speaker buttons each flip a flag and swap the button icon to
			// match.
			this.muted = !muted;
			muteButton.setImageResource(muted ? R.drawable.img_toggle_mute_on
					: R.drawable.img_toggle_mute_off);

		} else if (id == R.id.bt_video) {
			this.videoEnabled = !videoEnabled;
			videoButton
					.setImageResource(videoEnabled ? R.drawable.img_toggle_video_on
							: R.drawable.img_toggle_video_off);
		} else if (id == R.id.bt_speaker) {
			speakerOn = !speakerOn;
			speakerButton
					.setImageResource(speakerOn ? R.drawable.img_toggle_sound_on
							: R.drawable.img_toggle_sound_off);
		}

	}

	/**
	 * Runs when the 30-second timeout fires. It stops the alerts, saves a note of kind 6 and posts
	 * a missed-call notification.
	 */
	final class ReceivingHandler extends Handler {
		final static int MSG_TIMEOUT = 1299;
		@Override
		public final void handleMessage(final Message msg) {
			final SoloReceivingActivity activity = SoloReceivingActivity.this;
			try {
				if (ringtone != null) {
					ringtone.stop();
					ringtone = null;
				}

				if (vibrate) {
					final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.cancel();
				}
				ChatDataHelper.saveNoteRecord(getContentResolver(),
						contact.userId, videoEnabled, 6, mediaUri, null);
				NotificationHelper.postMissedCall(activity, contact);
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try, so the screen closes even when saving the note or posting the
			// notification throws.
			activity.finish();
		}
	}

	/**
	 * Static entry point that lets outside callers refresh the avatar; any exception is ignored.
	 */
	public static void showImage(final SoloReceivingActivity activity, final String file, final ImageView iv) {
		try {
			activity.showAvatar(iv, file);	
		} catch(Exception ignore) {}
		
	}

	/**
	 * Sends an AcceptRequest for peerId and the contact's userId, then hands the result to
	 * SoloReceivingRunnable on the UI thread.
	 */
	public static void requestStatus(final SoloReceivingActivity activity, final Activity receivingActivity) {
		final AcceptRequest ar = new AcceptRequest(receivingActivity, activity.peerId
				, activity.contact.userId);
		final int result = ar.getJSONResult();

		// Drops the result once cancelAndFinish has run, so nothing acts on a screen that was
		// dismissed.
		if (activity.cancelled == false) {
			activity.runOnUiThread(new SoloReceivingRunnable(activity, result, receivingActivity));
		}

	}

	public static void cancelAndFinish(final SoloReceivingActivity activity) {

		// The flag is set before finish, so a requestStatus still in flight sees it and posts
		// nothing.
		activity.cancelled = true;

		activity.finish();
	}

}
