/*
 * Contract for a component fed MotionEvents. It declares signatures only and leaves call order and
 * the meaning of update's value to implementers.
 */
package ui.touch;

import android.view.MotionEvent;

import callback.Callback;

public interface MotionEventHandler {
    void onDestroy();

    void start();

    void update(final int value);

    void stop();

    void setCallback(final Callback callback);

    void onTouchEvent(final MotionEvent motionEvent);
}
