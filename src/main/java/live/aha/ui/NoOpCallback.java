package live.aha.ui;

import call.UpdateCallback;

/**
 * Declares no methods of its own, relying only on UpdateCallback's defaults.
 */
final class NoOpCallback implements UpdateCallback {
}
