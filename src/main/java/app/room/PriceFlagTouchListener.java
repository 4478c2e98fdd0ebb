/*
 * Touch listener on the close button of the points dialog that shows and hides a "no thanks" hint.
 * It only acts while a discount flag is visible.
 */
package app.room;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import io.agora.chatroom.R;

public final class PriceFlagTouchListener implements View.OnTouchListener {

    public final PointsHintDialogFragment fragment;
    public final View rootView;

    public PriceFlagTouchListener(PointsHintDialogFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    // Shows the "no thanks" hint while the close button is pressed, if a discount flag is visible.
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int mode = PointsHintDialogFragment.MODE_DEFAULT;
        // Only the flag of the second row is checked.
        if (rootView.findViewById(R.id.flag_price_2).getVisibility() == View.VISIBLE) {
            int action = event.getAction();
            View noThanks = rootView.findViewById(R.id.flag_price_no_thanks);
            if (action == MotionEvent.ACTION_DOWN) {
                noThanks.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(), android.R.anim.fade_in));
                noThanks.setVisibility(View.VISIBLE);
            } else if (action != MotionEvent.ACTION_MOVE) {
                noThanks.setVisibility(View.INVISIBLE);
            }
        }
        // Returning false lets the click listener still receive the tap and dismiss the dialog.
        return false;
    }
}
