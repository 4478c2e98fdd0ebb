/*
 * Stands in for a native session bridge that is supplied later through a DeferredValue. Until the
 * callback registered in the constructor stores the delegate, the queries give empty answers.
 * recordEvent instead routes every event through the DeferredValue.
 */
package app.crashlytics;

import deferred.DeferredValue;
import deferred.ValueSupplier;
import model.ChatQuota;

import java.util.concurrent.atomic.AtomicReference;

public final class NativeCrashHandler implements NativeSessionBridge {
    /**
     * A session with no behavior, returned before a delegate exists.
     */
    private static final NativeSession NO_OP = new NoOpNativeSession();

    /**
     * Null until onDelegateAvailable runs. It is atomic so the stored delegate is seen by any
     * thread that reads it.
     */
    private final AtomicReference<NativeSessionBridge> delegateRef = new AtomicReference<>(null);

    private final DeferredValue<NativeSessionBridge> deferredProvider;

    public NativeCrashHandler(DeferredValue<NativeSessionBridge> deferredProvider) {
        this.deferredProvider = deferredProvider;
        deferredProvider.whenAvailable(new callbacks.ReadyCallback(this));
    }

    public static void onDelegateAvailable(NativeCrashHandler handler, ValueSupplier provider) {
        // The supplied value is cast to NativeSessionBridge. A value of another type throws
        // ClassCastException.
        handler.delegateRef.set((NativeSessionBridge) provider.get());
    }

    @Override
    public final NativeSession getSession(String triggerExecutionId) {
        NativeSessionBridge delegate = delegateRef.get();
        // Before the delegate is set, every session id gets the shared no-op session.
        return delegate == null ? NO_OP : delegate.getSession(triggerExecutionId);
    }

    @Override
    public final boolean isAvailable() {
        NativeSessionBridge delegate = delegateRef.get();
        return delegate != null && delegate.isAvailable();
    }

    @Override
    public final void recordEvent(String eventName, String id, long timestamp, ChatQuota payload) {
        // Events do not read delegateRef. Each one becomes a NativeEventDispatcher handed to
        // whenAvailable.
        deferredProvider.whenAvailable(new NativeEventDispatcher(eventName, id, timestamp, payload));
    }

    @Override
    public final boolean isRegistered(String custom) {
        NativeSessionBridge delegate = delegateRef.get();
        return delegate != null && delegate.isRegistered(custom);
    }

    private static final class NoOpNativeSession implements NativeSession {
        public NoOpNativeSession() {
        }
    }
}
