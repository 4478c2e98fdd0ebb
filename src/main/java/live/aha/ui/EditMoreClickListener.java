/*
 * Opens the controller's edit popup menu when the view is clicked. It first attaches an item
 * listener that sends each of three menu ids to a method of the selected CallControls.
 * Mark-as-unread calls onReset, remove-selected calls onStart and select-all calls onEnd.
 */
package live.aha.ui;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import call.CallControls;

final class EditMoreClickListener implements View.OnClickListener {
    final MainBottomController host;
    final CallControls selection;

    EditMoreClickListener(MainBottomController host, CallControls selection) {
        this.host = host;
        this.selection = selection;
    }

    @Override
    public final void onClick(View v) {
        MainBottomController ctrl = host;
        PopupMenu menu = MainBottomController.getEditMenu(ctrl);

        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                EditMoreClickListener outer = EditMoreClickListener.this;

                if (id == R.id.menu_mark_as_unread) {
                    outer.selection.onReset();

                } else if (id == R.id.menu_remove_selected) {
                    outer.selection.onStart();

                } else if (id == R.id.menu_select_all) {
                    outer.selection.onEnd();

                }
                // Returns true for every item, including ids that match none of the three, so each
                // click is reported as handled.
                return true;
            }
        };
        // The item listener is handed over before show() is called on the menu.
        menu.setOnMenuItemClickListener(listener);

        PopupMenu editMenu = MainBottomController.getEditMenu(ctrl);
        // show() is called on the menu returned by a second getEditMenu call, after the listener
        // was set on the first.
        editMenu.show();
    }
}
