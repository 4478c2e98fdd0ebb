package app.chat.ui;

import android.content.DialogInterface;

/**
 * Hands a dialog's cancel (back or a touch outside) on to the host's callback.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
	public final DialogInterface callback;

	public DialogCancelListener(DialogInterface callback) {
		this.callback = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		callback.cancel();
	}
}
