/*
 * Runnable that sets the vn entry of a chat message's JSON to 1. It stores the result as the note
 * column of the row whose _id is the message id.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.renlevik.plugin.voicemate.VoiceMateFragment;

import app.provider.ChatProvider2;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoteVersionUpdater implements Runnable {
	public final Context context;
	public final VoiceMateFragment.ChatMessage message;
	
	public NoteVersionUpdater(FragmentActivity context, VoiceMateFragment.ChatMessage message) {
		this.message = message;
		this.context = context;
	}
	
	@Override
	public final void run() {
		final VoiceMateFragment.ChatMessage message = this.message;
		final Context context = this.context;
		final int defaultFlag = VoiceMateFragment.DEFAULT_FLAG;

		try {
			// The JSON comes from the in-memory message, not from the stored row, so the write
			// replaces the whole stored note with that copy plus vn. If rawJson does not parse,
			// nothing is written.
			JSONObject jobject = new JSONObject(message.rawJson);
            jobject.put("vn", 1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("note", jobject.toString());
			context.getContentResolver().update(
				ChatProvider2.CONTENT_URI, contentValues, "_id=?",
				new String[]{String.valueOf(message.messageId)}
			);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
}
