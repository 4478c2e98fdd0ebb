package live.aha.ui;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.e0_2;

import call.CallControls;

/**
 * Click handler for the edit "more" control. It routes three menu item ids to the selection's
 * onReset, onStart and onEnd callbacks.
 */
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
        e0_2 menu = MainBottomController.getEditMenu(ctrl);

        e0_2.a_2 listener = new e0_2.a_2() {
            @Override
            public final void onMenuItemClick(MenuItem item) {
                // Any item id other than the three below does nothing.
                int id = item.getItemId();
                EditMoreClickListener outer = EditMoreClickListener.this;

                if (id == R.id.menu_mark_as_unread) {
                    outer.selection.onReset();

                } else if (id == R.id.menu_remove_selected) {
                    outer.selection.onStart();

                } else if (id == R.id.menu_select_all) {
                    outer.selection.onEnd();

                }
            }
        };
        // The item listener is handed over before d() is called on the menu.
        menu.c(listener);

        e0_2 editMenu = MainBottomController.getEditMenu(ctrl);
        editMenu.d();
    }
}
