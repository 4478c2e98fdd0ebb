/*
 * Opens the buy-points screen through ActivityNavigator, using the activity taken from the owning
 * MainBottomController, then dismisses the dialog this listener belongs to.
 */
package live.aha.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ActivityNavigator;

final class BuyPointsClickListener implements View.OnClickListener {
    final MainBottomController owner;
    final AlertDialog dialog;

    BuyPointsClickListener(MainBottomController owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ActivityNavigator.openBuyPoints(MainBottomController.getActivity(owner));
        dialog.dismiss();
    }
}
