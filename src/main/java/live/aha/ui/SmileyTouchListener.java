/*
 * Starts a drag of its holder through the adapter's touch helper as soon as a finger goes down on
 * the view. It returns true to consume that down event; every other action returns false and
 * passes through.
 */
package live.aha.ui;

import android.view.MotionEvent;
import android.view.View;

import com.velbetro.sayhi.viewhelper.SmileySettingsActivity;

final class SmileyTouchListener implements View.OnTouchListener {
    final SmileySettingsActivity.SmileyAdapter adapter;

    final SmileySettingsActivity.SmileyHolder holder;

    SmileyTouchListener(SmileySettingsActivity.SmileyAdapter $adapter,
                        SmileySettingsActivity.SmileyHolder $h) {
        super();
        adapter = $adapter;
        holder = $h;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        if ( ev.getAction() == MotionEvent.ACTION_DOWN) {
            SmileySettingsActivity.SmileyAdapter.getTouchHelper(adapter).startDrag(holder);
            return true;
        }
        return false;

    }
}
