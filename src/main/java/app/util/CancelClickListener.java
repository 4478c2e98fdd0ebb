/*
 * Dialog button listener that finishes the stored activity with the mirrored slide transition
 * rather than the avatar zoom.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AnimHelper.finishWithTransition(activity, false);
    }
}
