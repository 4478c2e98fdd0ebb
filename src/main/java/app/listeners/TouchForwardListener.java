package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import live.aha.ui.VideoChatViewHelper;

/**
 * Forwards touch drag events to VideoChatViewHelper.onTouchDrag.
 */
public final class TouchForwardListener implements View.OnTouchListener {
    public final VideoChatViewHelper handler;
    public final int[] touchPoint;

    public TouchForwardListener(VideoChatViewHelper handler,
                                int[] touchPoint) {
        this.handler = handler;
        this.touchPoint = touchPoint;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Whatever onLocalTouch returns decides whether the event is consumed; the same touchPoint
        // array is passed with every event.
        return VideoChatViewHelper.onLocalTouch(
                handler, touchPoint, e);
    }
}
