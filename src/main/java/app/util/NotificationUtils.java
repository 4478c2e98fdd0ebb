/*
 * Thin static wrappers around Android APIs added in API level 26: notification channels,
 * foreground service start, configuration colour mode, bitmap colour space options and MediaPlayer
 * seek modes. Callers can reach these APIs through one class.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.MediaPlayer;

/**
 * version compatability
 */
public final class NotificationUtils {
	/**
	 * @param mgr android.app.NotificationManager
	 */
	public static NotificationChannel getGmsChannel(NotificationManager mgr) {
		// Returns null when no channel with this id has been created.
		return mgr.getNotificationChannel("com.google.android.gms.availability");
	}

	public static NotificationChannel createGmsChannel(String desc) {
		// Only builds the channel object. It takes effect once it is passed to
		// NotificationManager.createNotificationChannel. This one uses high importance, while the
		// other channels use default importance.
		return new NotificationChannel("com.google.android.gms.availability", desc, NotificationManager.IMPORTANCE_HIGH);
	}

	/**
	 * @param mgr android.app.NotificationManager
	 */
	public static NotificationChannel getFallbackChannel(NotificationManager mgr) {
		return mgr.getNotificationChannel("fcm_fallback_notification_channel");
	}

	public static NotificationChannel createAhaChannel(String label) {
		// Builds the channel with the fixed id "aha_notif". Passing the same id to
		// createNotificationChannel again updates that channel instead of adding another.
		return new NotificationChannel("aha_notif", label, NotificationManager.IMPORTANCE_DEFAULT);
	}

	/**
	 * @param descStr channel name
	 */
	public static NotificationChannel createChannel(String id, CharSequence descStr) {
		return new NotificationChannel(id, descStr, NotificationManager.IMPORTANCE_DEFAULT);
	}

	public static void warmUp() {
		// intentionally empty
	}

	public static void startForegroundCompat(Context context, Intent serviceIntent) {
		// Once started this way, the service has to call startForeground soon, or the system stops
		// it.
		context.startForegroundService(serviceIntent);
	}

	public static void setColorMode(Configuration conf, int colorMode) {
		conf.colorMode = colorMode;
	}


	public static void clearOutColorSpace(BitmapFactory.Options options) {
		// Clears the decoder's reported colour space, so a stale value from an earlier decode with
		// these options is not read.
		options.outColorSpace = null;
	}

	public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
		options.inPreferredColorSpace = colorSpace;
	}

	public static void seekClosestSync(MediaPlayer mediaPlayer, long timeMs) {
		// SEEK_CLOSEST_SYNC moves to the sync frame nearest to timeMs, which may not be exactly at
		// timeMs.
		mediaPlayer.seekTo(timeMs, MediaPlayer.SEEK_CLOSEST_SYNC);
	}
}
