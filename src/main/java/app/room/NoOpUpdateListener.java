/*
 * Update callback with an empty body; every status and data value is dropped.
 */
package app.room;

import call.UpdateCallback;

public final class NoOpUpdateListener implements UpdateCallback {
    @Override
    public final void onUpdate(int status, Object data) {

    }
}
