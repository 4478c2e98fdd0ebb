/*
 * When the points hint fragment's dialog is cancelled, for example with the back key, finishes the
 * activity that hosts the fragment.
 */
package app.room;

import android.content.DialogInterface;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final PointsHintDialogFragment fragment;

    public FinishOnCancelListener(PointsHintDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        fragment.getActivity().finish();
    }
}
