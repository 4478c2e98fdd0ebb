/*
 * Runnable that loads one provider row by id, sets the k and n entries in its JSON note column,
 * and writes the note back with myself set to 2. Reading the row before writing keeps the other
 * JSON fields already stored in the note.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.provider.ChatProvider2;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoteKeyUpdater implements Runnable {
    public final Context context;
    public final String noteKey;
	public final String noteName;
	public final long noteId;
	
	public NoteKeyUpdater(Context context, String noteKey, long noteId, String noteName) {
		this.context = context;
		this.noteId = noteId;
		this.noteKey = noteKey;
		this.noteName = noteName;
	}
	
	@Override 
	public final void run() {
		final String noteKey = this.noteKey;
		final String noteName = this.noteName;
		final Context context = this.context;

		final ContentResolver contentResolver = context.getContentResolver();
		final Uri uri = ChatProvider2.CONTENT_URI;
		final long noteId = this.noteId;
		Cursor cursor = contentResolver.query(uri, null, "_id=?", new String[]{String.valueOf(noteId)}, null);
		// A null cursor or an empty result leaves the row untouched. The finally block closes the
		// cursor on every path, including exceptions.
		if (cursor != null) {
			try {
				if (cursor.getCount() != 0 && cursor.moveToFirst()) {
					String note = cursor.getString(cursor.getColumnIndex("note"));
				
					try {
						// A note that does not parse is printed and skipped, so no update is
						// issued. Existing keys are overwritten: a note {k:a, x:1} becomes
						// {k:noteKey, x:1, n:noteName}.
						JSONObject jobject = new JSONObject(note);
						jobject.put("k", noteKey);
						jobject.put("n", noteName);
						ContentValues contentValues = new ContentValues();
						contentValues.put("note", jobject.toString());
						contentValues.put("myself", (short) 2);
						context.getContentResolver().update(uri, contentValues, "_id=?", new String[]{String.valueOf(noteId)});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} finally {
				cursor.close();
			}
		}
	}
	
}
