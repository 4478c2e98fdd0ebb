/*
 * Forwards a text field's editor action id to the held SmileyPanel's onSearchAction, whose answer
 * decides whether the action counts as consumed.
 */
package app.banner;

import android.view.KeyEvent;
import android.widget.TextView;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final SmileyPanel host;

    public EditorActionListener(SmileyPanel host) {
        this.host = host;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return this.host.onSearchAction(actionId);
    }
}
