/*
 * Update callback that ignores every update, whatever kind it is built with.
 */
package app.room;

import call.UpdateCallback;

public final class IgnoringUpdateListener implements UpdateCallback {
    private final int kind;

    public IgnoringUpdateListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onUpdate(int status, Object data) {
    }
}
