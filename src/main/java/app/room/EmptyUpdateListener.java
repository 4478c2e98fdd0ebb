/*
 * Update callback that ignores every status and data value it receives.
 */
package app.room;

import call.UpdateCallback;

public final class EmptyUpdateListener implements UpdateCallback {
    @Override
    public final void onUpdate(int status, Object data) {

    }
}
