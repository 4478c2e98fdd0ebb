/*
 * With action 0, each emitted string goes into a LiveData as {value, ""}. Any other action passes
 * the emitted Cursor to HistoryFragment.applyCursor.
 */
package app.banner;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import android.database.Cursor;

import app.chats.HistoryFragment;

public final class CursorObserver implements Observer {

	final int action;

	final Object ref;

	public CursorObserver(Object ref, int action) {
		this.action = action;
		this.ref = ref;
	}

	@Override
	public final void onChanged(Object obj) {
		if ( this.action == 0 ) {
			((MutableLiveData) this.ref).setValue(new String[] {(String) obj, ""});
		} else {
			HistoryFragment.applyCursor((HistoryFragment) ref, (Cursor) obj);
		}
	}
}
