/*
 * Connects crash reporting to an analytics connector that may become available later. Until then,
 * listeners go to a default source and are also kept in a list, and bundles go to a default
 * handler. Once initAnalytics runs with the connector, it registers an AnalyticsListener, replays
 * the kept listeners into an EventRelay, and installs that relay and an EventLatchListener as the
 * live source and bundle handler.
 */
package app.crash;

import android.os.Bundle;

import analytics.BundleHandler;
import analytics.EventLatchListener;

import app.crashlytics.AnalyticsEventLogger;
import app.login.AnalyticsReadyHandler;

import connector.AnalyticsConnector;

import defaults.DefaultBundleHandler;

import events.DefaultListenerSource;
import events.EventListener;
import events.ListenerSource;

import inject.Deferred;
import inject.Provider;

import relay.EventRelay;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class CrashReporter {
    /**
     * Listeners added while the default source is active; reads and writes happen under the
     * instance lock.
     */
    private final ArrayList<EventListener> listeners = new ArrayList<>();
    /**
     * Volatile so that threads reading it without the lock see the relay installed by
     * initAnalytics.
     */
    private volatile ListenerSource reporter = new DefaultListenerSource();
    private volatile BundleHandler eventHandler = new DefaultBundleHandler();

    public CrashReporter(Deferred<AnalyticsConnector> bridgeProvider) {
        // AnalyticsReadyHandler receives this instance and is run once the analytics connector is
        // available.
        bridgeProvider.whenAvailable(new AnalyticsReadyHandler(this));
    }

    public static void initAnalytics(CrashReporter crashReporter, Provider provider) {
        AnalyticsConnector bridge = (AnalyticsConnector) provider.get();
        AnalyticsEventLogger logger = new AnalyticsEventLogger(bridge);
        AnalyticsListener listener = new AnalyticsListener();
        // The "clx" origin is tried first, then "crash" if the connector returns no handle. If
        // neither works, nothing is swapped and the defaults stay in place.
        AnalyticsConnector.Handle listenerReg = bridge.registerListener("clx", listener);
        if (listenerReg == null) {
            listenerReg = bridge.registerListener("crash", listener);
        }
        if (listenerReg != null) {
            EventRelay sender = new EventRelay(3);
            EventLatchListener latchListener =
                    new EventLatchListener(logger, TimeUnit.MILLISECONDS);

            // The replay and swap take the same lock as addListener, so a listener added
            // concurrently either ends up in the list before the replay or is registered directly
            // with the new relay.
            synchronized (crashReporter) {
                for (EventListener l : crashReporter.listeners) {
                    sender.register(l);
                }
                listener.setHandler(sender);
                listener.setTimedHandler(latchListener);
                crashReporter.reporter = sender;
                crashReporter.eventHandler = latchListener;
            }
        }
    }

    /**
     * Reads the volatile handler without locking, so a bundle sent before initAnalytics completes
     * goes to the default handler.
     */
    public static void dispatchBundle(CrashReporter crashReporter, Bundle bundle) {
        crashReporter.eventHandler.onBundle(bundle);
    }

    // While only the default source is set, listeners are also kept so they can be handed to the real one later.
    public static void addListener(CrashReporter crashReporter, EventListener listener) {
        synchronized (crashReporter) {
            if (crashReporter.reporter instanceof DefaultListenerSource) {
                crashReporter.listeners.add(listener);
            }
            crashReporter.reporter.register(listener);
        }
    }
}
