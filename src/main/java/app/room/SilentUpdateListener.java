/*
 * Update callback that ignores every update; the code passed in does not change that.
 */
package app.room;

import call.UpdateCallback;

public final class SilentUpdateListener implements UpdateCallback {

    private final int code;

    public SilentUpdateListener(int code) {
        this.code = code;
    }

    @Override
    public final void onUpdate(int status, Object data) {
    }
}
