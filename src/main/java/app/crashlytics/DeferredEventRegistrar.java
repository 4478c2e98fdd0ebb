/*
 * Links an analytics object to a deferred AnalyticsHub by registering a handler that becomes
 * active when the hub is supplied.
 */
package app.crashlytics;

import analytics.AnalyticsHub;
import androidx.core.view.t0_2;

import common.ChatUtils;
import deferred.DeferredValue;

public final class DeferredEventRegistrar {
    private final DeferredValue<AnalyticsHub> deferredSubscriber;

    public DeferredEventRegistrar(DeferredValue<AnalyticsHub> deferredSubscriber) {
        this.deferredSubscriber = deferredSubscriber;
    }

    public final void register(ChatUtils analytics) {
        // The analytics object is wrapped in an AnalyticsEventLogger. That logger is wrapped in
        // t0_2 with argument 4 before being passed to whenAvailable.
        deferredSubscriber.whenAvailable(new t0_2(new AnalyticsEventLogger(analytics), 4));
    }
}
