/*
 * Opens the add-buddy screen when the view is clicked. It starts it from the controller's
 * activity, expects a result under request code 1002, and then applies the back transition
 * animation.
 */
package live.aha.ui;

import app.util.AnimHelper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class AddBuddyClickListener implements View.OnClickListener {
    final MainBottomController host;

    AddBuddyClickListener(MainBottomController controller) {
        host = controller;
    }

    @Override
    public final void onClick(View v) {
        MainBottomController controller = host;
        Intent intent = new Intent(MainBottomController.getActivity(controller), AddBuddyZeroActivity.class);
        Activity activity = MainBottomController.getActivity(controller);
        // The activity's result handler receives 1002 as the request code when the add-buddy
        // screen returns.
        activity.startActivityForResult(intent, 1002);
        AnimHelper.applyBackTransition(MainBottomController.getActivity(controller));
    }
}
