/*
 * Lifecycle observer shared by two screens: the int picks where a delivered Cursor goes, 0 to the
 * official chat fragment and any other value to the history handler.
 */
package app.chat;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.velbetro.sayhi.ChatOfficialActivity;
import com.velbetro.sayhi.HistoryActivity;

public final class CursorObserver implements Observer {
    public final androidx.fragment.app.Fragment fragment;
    public final int i;

    public CursorObserver(androidx.fragment.app.Fragment fragment, int i) {
        this.i = i;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.i;
        Fragment fragment = this.fragment;
        // The stored fragment is cast to the type the index selects, so a mismatched pairing fails
        // with ClassCastException on the first change.
        switch (i) {
            case 0:
                ChatOfficialActivity.ChatFragment.onCursorLoaded((ChatOfficialActivity.ChatFragment) fragment, (Cursor) obj);
                return;
            default:
                HistoryActivity.HistoryCursorHandler.onCursorLoaded((HistoryActivity.HistoryCursorHandler) fragment, (Cursor) obj);
                return;
        }
    }

}
