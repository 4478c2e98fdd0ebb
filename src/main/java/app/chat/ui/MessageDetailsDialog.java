/*
 * Shows a dialog with a message's type, sender and send time, read from static fields that
 * setDetails fills before the dialog is shown. onCreate binds the three text views and onStart
 * fills them, so details set after onStart appear only when the dialog starts again.
 */
package app.chat.ui;

import app.chat.ChatMessageUtils;
import app.effect.UserProfile;
import app.theme.ThemeManager;
import app.util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.util.HashMap;

import live.aha.ui.R;

public final class MessageDetailsDialog extends Dialog {
	private final Activity context;
	private TextView typeText, fromText, timeText;
	private static String messageType;
	private static UserProfile sender;
	private static long timestamp;
	private static boolean fromMe;
	
	public MessageDetailsDialog(Activity context) {
		super(context, R.style.dialog);
		AppUtils.setDialogDim(this, 0.6f);
		this.context = context;
	}
	
	/**
	 * The details are static, so one call serves whichever instance starts next, and the last call
	 * wins.
	 */
	public static void setDetails(UserProfile sender, String messageType, long ts, boolean fromMe) {
		MessageDetailsDialog.sender = sender;
		MessageDetailsDialog.messageType = messageType;
		MessageDetailsDialog.timestamp = ts;
		MessageDetailsDialog.fromMe = fromMe;
	}
	
	@Override protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final HashMap<String, Drawable> namedDrawables = ThemeManager.namedDrawables;
		setContentView(R.layout.dialog_message_details);
		ThemeManager.applyBackgroundColor(findViewById(R.id.total));
		typeText = (TextView)findViewById(R.id.text1);
		fromText = (TextView)findViewById(R.id.text2);
		timeText = (TextView)findViewById(R.id.text3);
	}

	@Override protected final void onStart() {
		super.onStart();
		try {
			typeText.setText(context.getString(R.string.msg_details_type, context.getString(ChatMessageUtils.getTypeLabelRes(messageType))));
			// The ternary leaves sender unread when fromMe is true.
			fromText.setText(context.getString(R.string.msg_details_from, (fromMe ? context.getString(R.string.msg_details_me) : sender.getMaskedName())));
			// A negative timestamp is flipped before formatting; for example, -1700 becomes 1700.
			if (timestamp < 0) timestamp = - timestamp;
			timeText.setText(context.getString(R.string.msg_details_time, DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)));
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
			// Any failure above, such as a null sender when fromMe is false, closes the dialog
			// instead of leaving partly filled text.
			dismiss();
		}
	}
}
