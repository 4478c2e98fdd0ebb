/*
 * Receives an add-friend result, possibly off the main thread, and reposts it with its result
 * code, activity and message to the UI thread as an AddFriendResultRunnable.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;

import app.chat.StringResultListener;

final class AddFriendCallback implements StringResultListener {
	final ProfileOthersNewActivity owner;
	final Activity activity;

	AddFriendCallback(ProfileOthersNewActivity va, Activity a) {
		owner = va;
		activity=a;
	}

	@Override
	public final void onResult(final int result, final String message) {
		owner.runOnUiThread(new AddFriendResultRunnable(this, result, activity, message));
	}
}
