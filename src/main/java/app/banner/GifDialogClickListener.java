/*
 * Click listener that ignores the clicked view and passes the held fragment and dialog to
 * TenorGifFragment.confirmDelete on every click, leaving all further handling to that method.
 */
package app.banner;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class GifDialogClickListener implements View.OnClickListener {
    public final TenorGifViewActivity.TenorGifFragment owner;
    public final AlertDialog dialog;

    public GifDialogClickListener(TenorGifViewActivity.TenorGifFragment owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        TenorGifViewActivity.TenorGifFragment.confirmDelete(this.owner, this.dialog);
    }
}
