package live.aha.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that cancels the dialog first and then calls reset() on the owning
 * VideoChatViewHelper.
 */
final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final VideoChatViewHelper owner;

    CancelDialogClickListener(VideoChatViewHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VideoChatViewHelper stringy = owner;

        dialog.cancel();
        stringy.reset();
    }
}
