/*
 * Touch handler that consumes a whole gesture when the people popup was showing at touch-down.
 */
package app.pagelist;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
    final GiftDialog fragment;

    private boolean touchActive;

    TouchListener(GiftDialog giftDialog) {
        this.fragment = giftDialog;
        this.touchActive = false;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked == 0) {
            // ACTION_DOWN (0) samples the popup state. Returning true keeps consuming events until
            // ACTION_UP (1) or ACTION_CANCEL (3) clears the flag.
            this.touchActive = GiftDialog.isPeoplePopupShowing(this.fragment);
        } else if (actionMasked == 1 || actionMasked == 3) {
            this.touchActive = false;
        }
        return this.touchActive;
    }
}
