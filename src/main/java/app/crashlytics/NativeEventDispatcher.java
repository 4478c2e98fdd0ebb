/*
 * Holds one event's name, origin id, timestamp and payload until a DeferredValue supplies the
 * bridge. It then forwards all four unchanged.
 */
package app.crashlytics;

import deferred.DeferredValue;
import deferred.ValueSupplier;
import model.ChatQuota;

/** Passes an event on to the {@link NativeSessionBridge} once it is available. */
public final class NativeEventDispatcher implements DeferredValue.Handler {
    public final String eventName;
    public final String origin;
    public final long timestamp;
    public final ChatQuota payload;

    public NativeEventDispatcher(String eventName, String origin, long timestamp, ChatQuota payload) {
        this.eventName = eventName;
        this.origin = origin;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    /**
     * The supplied value must be a NativeSessionBridge; otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public final void handle(ValueSupplier provider) {
        ((NativeSessionBridge) provider.get()).recordEvent(eventName, origin, timestamp, payload);
    }
}
