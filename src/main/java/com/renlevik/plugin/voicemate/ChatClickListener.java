/*
 * Handles clicks on chat-screen views by view id. A text2 click builds a JSON history of recent
 * text messages from the adapter and submits it as a ReportTask on the shared executor. Its
 * UpdateCallback turns the result code into a toast on the UI thread. A button1 click asks for
 * confirmation before handing the clear action to TaggedClickListener, and text1 clicks do
 * nothing.
 */
package com.renlevik.plugin.voicemate;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.chat.CdnConfig;

import app.ui.DialogDismissListener;

import common.customview.CustomAlertBuilderNew;

import java.util.ArrayList;
import java.util.Collections;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatClickListener implements View.OnClickListener {
	public final com.renlevik.plugin.voicemate.VoiceMateFragment.MessageAdapter dataSource;
	public final com.renlevik.plugin.voicemate.FragmentHolder holder;

	public ChatClickListener(final com.renlevik.plugin.voicemate.FragmentHolder holder, final com.renlevik.plugin.voicemate.VoiceMateFragment.MessageAdapter dataSource) {
		this.holder = holder;
		this.dataSource = dataSource;
	}

	@Override
	public final void onClick(final View v) {
		final com.renlevik.plugin.voicemate.FragmentHolder holder = this.holder;
		if (v.getId() == android.R.id.text1) {
			// no action for this view
		} else if (v.getId() == android.R.id.text2) {
			final ArrayList<com.renlevik.plugin.voicemate.VoiceMateFragment.ChatMessage> list = dataSource.getItems();
			final com.renlevik.plugin.voicemate.UpdateCallback callback = new com.renlevik.plugin.voicemate.UpdateCallback(holder);
			final Fragment fragment = holder.getFragment();
			// Code 103 reaches ToastRunnable as the not-connected toast, so nothing is sent while
			// logged out.
			if (!TrackingInstant.isLoggedIn()) {
				callback.onUpdate(103, null);
				return;
			}

			// With fewer than two messages no request is made, but code 0 is still reported, which
			// ToastRunnable shows as the submitted toast.
			if (list == null || list.size() < 2) {
				callback.onUpdate(0, null);
				return;
			}
			final ArrayList<com.renlevik.plugin.voicemate.VoiceMateFragment.ChatMessage> temp = new ArrayList<>(19);

			// collect the latest text messages, newest first, up to 19 messages or 2000 characters
			int cumulativeLength = 0;
			for (int s = list.size() - 1; s >= 0; s--) {
				final com.renlevik.plugin.voicemate.VoiceMateFragment.ChatMessage msg = list.get(s);
				if (TextUtils.isEmpty(msg.text)) {
					continue;
				}
				final short type = msg.type;
				// Keeps types up to 2 plus type 6; below, type 6 becomes the user role and the
				// rest become assistant.
				if (type != 6 && type > 2) {
					continue;
				}

				// The limits are checked before adding, so the last message can push the total
				// past 2000: with texts of 1500 and 800 characters, both are kept, for 2300.
				if (temp.size() >= 19 ||
					cumulativeLength >= 2000) {
					break;
				}
				temp.add(msg);
				cumulativeLength += msg.text.length();
			}
			// The messages were collected newest first, and reversing restores oldest-first order
			// for the history.
			Collections.reverse(temp);
			final JSONArray history = new JSONArray();
			for (final com.renlevik.plugin.voicemate.VoiceMateFragment.ChatMessage msg : temp) {
				try {
					final JSONObject obj = new JSONObject();
					if (msg.type > 2) {
						obj.put("role", "user");
					} else {
						obj.put("role", "assistant");
					}
					obj.put("content", msg.text);
					history.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			final JSONObject json = new JSONObject();
			try {
				json.put("d", history);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// No request is queued once the fragment has no context, and then no toast appears
			// either.
			if (fragment.getContext() != null) {
				CdnConfig.executor.execute(
						new ReportTask(json.toString(), 9, 1,
								callback));
			}
		} else if (v.getId() == android.R.id.button1) {
			final Fragment fragment = holder.getFragment();
			final CustomAlertBuilderNew b = new CustomAlertBuilderNew(fragment.getActivity(), 0);
			b.setBanner(R.drawable.alert_dialog_banner_bkg,
							R.drawable.alert_dialog_banner_img)
					.setTopIcon(R.drawable.img_edit_big);
			final AlertDialog dialog = b
					.setMessage(R.string.summary_clear_history)
					.setTitle(R.string.notice).show();
			// Cancel only dismisses; OK passes action 1, the holder and the dialog to
			// TaggedClickListener.
			b.setOnActionCancelListener(R.string.cancel,
					new DialogDismissListener(dialog));
			b.setOnActionListener(R.string.ok,
					new TaggedClickListener(1, holder, dialog));
		}
	}
}
