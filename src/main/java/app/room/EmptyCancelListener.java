/*
 * Cancel listener that takes no action, used for the progress dialog in RoomNavigator.
 */
package app.room;

import android.content.DialogInterface;

public final class EmptyCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {}
}
