/*
 * UpdateCallback that discards every event and subject it receives.
 */
package app.listeners;

import call.UpdateCallback;

public final class NoOpUpdateListener implements UpdateCallback {

    @Override
    public final void onUpdate(int event, Object subject) {
        // Updates are ignored.
    }
}
