/*
 * Callback that, on result code 0, posts a RegionListUpdateTask to the UI thread, built from the
 * stored activity, alert builder, title, message and items; other codes do nothing.
 */
package app.chat.ui;

import android.app.Activity;

import call.UpdateCallback;

import common.customview.CustomAlertBuilderList;

import java.util.ArrayList;

import live.aha.ui.MainActivity;

final class UiUpdateCallback2 implements UpdateCallback {
	final String title;
	final CustomAlertBuilderList alertBuilder;
	final ArrayList items;
	final String message;
	final Activity activity;

	/**
	 * The csvFileName argument becomes title, and messageTitle becomes message.
	 */
	UiUpdateCallback2(final MainActivity activity, final CustomAlertBuilderList builder, final String csvFileName, final String messageTitle, final ArrayList listItems) {
		this.activity = activity;
		this.title = csvFileName;
		this.items = listItems;
		this.message = messageTitle;
		this.alertBuilder = builder;
	}

	@Override public final void onUpdate(final int resultCode, final Object data) {
		if (resultCode == 0) {
			activity.runOnUiThread(new RegionListUpdateTask(activity, alertBuilder, title, message, items));
		}
	}
}
