/*
 * Turns a done signal into callback.onUpdate(0, null) and prints any exception the callback
 * throws, so it does not reach the caller of onDone.
 */
package app.room;

import call.DoneListener;
import call.UpdateCallback;

public final class SafeCallbackRunner implements DoneListener {

    private final UpdateCallback callback;

    public SafeCallbackRunner(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDone() {
        try {
            callback.onUpdate(0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
