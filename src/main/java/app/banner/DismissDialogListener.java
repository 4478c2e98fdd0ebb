package app.banner;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

/**
 * Closes the dialog it was built with when the view is clicked.
 */
public final class DismissDialogListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Reading the static field makes sure the fragment class is initialized
        int flag = TenorGifViewActivity.TenorGifFragment.FRAGMENT_FLAG;
        this.dialog.dismiss();
    }
}
