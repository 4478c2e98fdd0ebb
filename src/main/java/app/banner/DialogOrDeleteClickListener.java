/*
 * Click handler with two modes chosen by kind. Kind 0 treats target as a dialog and dismisses it.
 * Any other kind treats target as the GIF fragment and opens a delete confirmation. In that
 * confirmation, yes goes to a GifDialogClickListener holding the fragment and the shown dialog,
 * and no goes to a listener that dismisses it.
 */
package app.banner;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import common.customview.CustomAlertBuilderNew;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity.TenorGifFragment;

import live.aha.ui.R;

public final class DialogOrDeleteClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogOrDeleteClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {

        switch (kind) {
            default:
                TenorGifFragment fragment = (TenorGifFragment) target;
                final int FRAGMENT_FLAG = TenorGifFragment.FRAGMENT_FLAG;
                CustomAlertBuilderNew builder =
                        new CustomAlertBuilderNew(fragment.getActivity(), 0)
                                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img)
                                .setTopIcon(R.drawable.img_add_request_big);
                AlertDialog dialog =
                        builder.setMessage(R.string.info_delete_message)
                                .setTitle(R.string.delete)
                                .show();

                // Listeners are attached after show() because both of them need the dialog
                // instance that show() returns.
                builder.setOnActionListener(R.string.yes, new GifDialogClickListener(fragment, dialog))
                        .setOnActionCancelListener(R.string.no, new DismissDialogListener(dialog));
                break;

            case 0:
            AlertDialog alertDialog = (AlertDialog) target;
            alertDialog.dismiss();
        }


    }
}
