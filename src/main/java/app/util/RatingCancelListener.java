/*
 * Marks the rater as declined when its dialog is cancelled, which stops later prompts once saved.
 */
package app.util;

import android.content.DialogInterface;

final class RatingCancelListener implements DialogInterface.OnCancelListener {
    final AppRater owner;

    RatingCancelListener(AppRater rater) {
        this.owner = rater;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        AppRater.markDeclined(owner);
    }
}
