package app.chat;

import android.content.DialogInterface;

/**
 * Listener with no action, for buttons that only need a handler.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface d, int id) {
        // Nothing to do on click.
    }
}
