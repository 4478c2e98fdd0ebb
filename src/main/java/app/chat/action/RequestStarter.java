/*
 * Starts a background translation of text into lang on ChatDataHelper.executor. When the network
 * is down, it reports 19235 with a null result at once.
 */
package app.chat.action;

import android.content.Context;

import app.util.AppUtils;

import call.UpdateCallback;

import com.velbetro.sayhi.ChatDataHelper;

public final class RequestStarter {

	public static void fetchAsync(final Context context, final String lang, final String text, final UpdateCallback c) {
		if (!AppUtils.isNetworkConnected(context)) {
			c.onUpdate(19235, null);
		} else {
			ChatDataHelper.executor.execute(new MultiTaskRunnable(lang, text, c, 0));
		}
	}

}
