/*
 * Supplies app-level hooks to TrackingInstant. On create it sets up SessionManager, requests the
 * location and starts the ad SDK with AdInitCallback. It tells the base class which activity and
 * receiver classes to use, loads the contact cache on session start, and on session end clears a
 * notification and schedules Alarm. Static helpers resend a saved login and keep a per-user text
 * cache. onUserCached pins a home-screen shortcut to a user's chat.
 */
package live.aha.ui;

import app.util.AppUtils;
import app.util.RegistrationStore;
import app.chat.UserPrefs;
import app.effect.AvatarCache;
import app.effect.UserProfile;
import app.listeners.NoOpUpdateListener;
import com.velbetro.sayhi.SessionManager;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.velbetro.sayhi.BubbleChatActivity;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatOfficialActivity;
import com.velbetro.sayhi.receiver.BootReceiver;
import com.velbetro.sayhi.receiver.ShortcutReceiver;

import common.utils.Alarm;

import java.util.HashMap;

public class Tracking extends TrackingInstant {
	
	public final static int FLAG_NONE = 0;
	/**
	 * Keyed by userId and kept for the life of the process. cacheText adds and removes entries,
	 * and getText reads them.
	 */
	private final static HashMap<String, CharSequence> textCache = new HashMap<String, CharSequence>();
	
	/**
	 * Does nothing when already logged in. Otherwise it resends the login only for types 2, 4 and
	 * 8, and only when the saved account under key fW in prefs rxs is non-empty. Any exception is
	 * only logged.
	 */
	public final static void sendStatus(final Context ctx, final SessionManager sm) {
		try {
			if (TrackingInstant.isLoggedIn()) {
				return;
			}
			final String registrationId = RegistrationStore.getRegistrationId(ctx.getApplicationContext());
			// The value from UserPrefs.getLastAgeRange is used as the login type.
			final int loginType = UserPrefs.getLastAgeRange(ctx);
			if (loginType == 2 || loginType == 4 || loginType == 8) {
				final String savedAccount = ctx.getSharedPreferences("rxs", 0).getString("fW", "");
				final String savedSecret = ctx.getSharedPreferences("rxs", 0).getString("fU", "");
				if (savedAccount != null && savedAccount.length() > 0 && savedSecret != null) {
					sm.send(loginType, savedAccount, savedSecret, true, null, registrationId, null, null, 0,
							null, null, null, null, null, null, 0L);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing is cached for that userId.
	 */
	public static CharSequence getText(final String userId) {
		return textCache.get(userId);
	}
	
	/**
	 * Starts the ad SDK and reports the outcome to the callback. Errors are caught as well as
	 * exceptions, so a failure inside the SDK is logged rather than thrown at startup.
	 */
	public static void initAds(Context c, PAGSdk.PAGInitCallback callback) {
		try {
			PAGSdk.init(c, new PAGConfig.Builder()
		            .appId("YOUR_PANGLE_APP_ID")
		            .useTextureView(true)
		            .debugLog(false)
		            .supportMultiProcess(false)
		            .setChildDirected(0)
		            .setGDPRConsent(0)
		            .build(),callback);
		} catch (Exception e) {
		    e.printStackTrace();
		} catch(Error e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty or null text removes the entry. Otherwise the Editable object itself is stored, so
	 * later edits to it show through getText.
	 */
	public static void cacheText(final String userId, final Editable text) {
		if (TextUtils.isEmpty(text)) {
			textCache.remove(userId);
		} else {
			textCache.put(userId, text);
		}
		
	}
	
	public Tracking() {}
	
	@Override
	protected final void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs SplitCompat on the base context so that code and resources from downloaded
		// split modules can be used.
		SplitCompat.install(base);
	}

	/**
	 * Builds an intent that opens this user's chat and asks the launcher to pin it as a shortcut.
	 * The method before Android O differs from the one after; exceptions are only logged.
	 */
	@Override
	public final void onUserCached(final Activity activity, final UserProfile p) {
		try {
			final Intent send = new Intent();
	        
			// Reserved user ids and the message center open the official chat screen; all other
			// users open the normal chat.
			final Intent intent = new Intent(activity, (AppUtils.isReservedUserId(p.userId) || p.isMessageCenter()) ? ChatOfficialActivity.class : ChatActivity.class);
	        
	        final String userId = p.userId;
	        try {
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtra("live.aha.dt2", userId);
		        intent.putExtra("live.aha.dt3", p.getMaskedName());
		        intent.putExtra("live.aha.dt4", p.gender);
		        intent.putExtra("live.aha.dt5", p.getFlags());
		        
		        final String imgFile = p.imageFile;
		        if (imgFile != null) {
		        	intent.putExtra("live.aha.dt6", imgFile);	
		        }
		        
		        Bitmap iconBitmap = null;
		        
		        // The cached bitmap is looked up by userId, and only when the profile has a
		        // non-empty image file.
		        if (imgFile != null && imgFile.length() > 0) {
		        
		        	iconBitmap = AvatarCache.getCachedBitmap(userId);
		        }
		        
		        int bitmapResId = 0;
		        	
		        if (iconBitmap == null) {
		        	bitmapResId = R.drawable.avatar_unknown_default;
		        } 
		        // Before Android O, the shortcut is requested with the launcher INSTALL_SHORTCUT
		        // broadcast, and the toast is shown right away.
		        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {


			        send.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			        send.putExtra(Intent.EXTRA_SHORTCUT_NAME, p.resolveName(activity));
			        if (iconBitmap != null) {
			        	send.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
			        } else {
			        	final Intent.ShortcutIconResource r = Intent.ShortcutIconResource.fromContext(activity, bitmapResId);
			            send.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, r);
			        }
			        send.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			        activity.sendBroadcast(send);
			        AppUtils.showShortToast(activity, R.string.shortcut_created);
		        } else {
		        	
		        	// From Android O, the ShortcutManager pin request is used. If pinning is
		        	// unsupported, nothing happens and no toast is shown.
		        	ShortcutManager shortcutManager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);	
		        	
		            if (shortcutManager.isRequestPinShortcutSupported()) {
		            	// The shortcut id is the userId, so pinning the same user again reuses the
		            	// same id.
		            	final ShortcutInfo.Builder pinShortcutInfo = new ShortcutInfo.Builder(activity, userId);

		            	// Sets the icon for the pinned shortcut
		            	if (iconBitmap != null) {
		            		pinShortcutInfo.setIcon(Icon.createWithAdaptiveBitmap(iconBitmap));
		            	} else {
		            		pinShortcutInfo.setIcon(Icon.createWithResource(activity, bitmapResId));
		            	}

		            	// Sets a short label for the pinned shortcut
		            	intent.setAction(Intent.ACTION_MAIN);
		            	pinShortcutInfo.setShortLabel(p.resolveName(activity));
		            	pinShortcutInfo.setIntent(intent);

		            	final Intent pinnedShortcutCallbackIntent =
		            			new Intent(activity, ShortcutReceiver.class).setAction("shortcut_created");
		            
		            	// Request code 0 with update-current means every pin request shares one
		            	// PendingIntent to ShortcutReceiver, and its extras are replaced each
		            	// time.
		            	final PendingIntent successCallback = PendingIntent.getBroadcast(activity, /* request code */ 0,
		            			pinnedShortcutCallbackIntent, /* flags */ 33554432 | 134217728  /* FLAG_MUTABLE | FLAG_UPDATE_CURRENT */);
		            
		            	// Configure the intent so that the app's broadcast receiver gets
		            	// the callback.
		            	shortcutManager.requestPinShortcut(pinShortcutInfo.build(), successCallback.getIntentSender());
						        } 
		        }
	        } catch(Exception e) {
	        	e.printStackTrace();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Calls nd.c_2.a with the application context; any exception from it is swallowed.
	 */
	@Override
    public final void onMainActivityReady(final MainActivity activity) {
		// Use global Application context, which exists for the lifetime of your app's process
		try {
			final Context context = activity.getApplicationContext();
	
		    try {
				nd.c_2.a(context, 0);
				
			} catch (nd.b_2 e) {
				// ignored
			 }
		} catch (Exception e) {
			// ignored
		}
      
    }

	@Override
	public final Class<? extends BroadcastReceiver> getReceiverClass() {
		return BootReceiver.class;
	}

	@Override
	public final Class<? extends AppCompatActivity> getAppCompatActivityClass() {
		return BubbleChatActivity.class;
	}
	
	@Override
	public final Class getNotificationActivityClass() {
		return MatchFlipActivityApp.class;
	}


	@Override
	public final Class getMainActivityClass() {
		return MainActivity.class;
	}
	
	/**
	 * Order on create: the SessionManager instance first, then a location request with a no-op
	 * listener, then ad initialization.
	 */
	@Override
	public final void onCreate() {
		super.onCreate();
		SessionManager.getInstance(this);
		AppUtils.fetchLocation(this, new NoOpUpdateListener());
		initAds(this, new AdInitCallback());
	}
	@Override
	public final Class getSettingsActivityClass() {
		return SoloCallingActivityApp.class;
	}
	@Override
	public final Class getLoginActivityClass() {
		return SoloReceivingActivity.class;
	}
	@Override
	public final void onSessionStart() {
		SessionManager.loadContactCache(this);
	}
	@Override
	public final void onSessionEnd() {
		// On session end, clears the notification posted under that id and schedules the alarm
		// through the static Alarm.schedule.
		final NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancel(15212);
		final Alarm alarm = new Alarm();
		Alarm.schedule(this);
	}
	/**
	 * Forwards the two values unchanged to SessionManager.tryUpdateTimestamp.
	 */
	@Override
	public final void onTimeUpdated(int kb, long amount) {
		SessionManager.tryUpdateTimestamp(kb , amount);
	}

}
