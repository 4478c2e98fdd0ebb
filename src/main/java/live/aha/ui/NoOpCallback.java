package live.aha.ui;

import call.UpdateCallback;

/**
 * An UpdateCallback that ignores every update.
 */
final class NoOpCallback implements UpdateCallback {
    @Override
    public void onUpdate(int order, Object result) {
    }
}
