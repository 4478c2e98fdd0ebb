/*
 * Update callback that ignores every error code and result.
 */
package app.room;

import call.UpdateCallback;

public final class NoOpUpdateCallback implements UpdateCallback {
    @Override
    public final void onUpdate(int errorCode, Object data) {
        // no-op
    }
}
