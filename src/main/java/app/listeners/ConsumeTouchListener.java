package app.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes all touch events to prevent propagation.
 */
public final class ConsumeTouchListener implements View.OnTouchListener {

    /**
     * Because onTouch returns true, the view's own touch and click handling never runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true; // Consume the touch event
    }
}
