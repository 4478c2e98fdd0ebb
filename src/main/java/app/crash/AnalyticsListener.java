/*
 * Receives analytics connector events and forwards the parameters of each named event to one of
 * two receivers. Events whose params carry "_o" equal to "clx" go to the timed handler, and all
 * others go to the plain handler. CrashReporter installs both handlers once the connector is
 * ready.
 */
package app.crash;

import android.os.Bundle;

import analytics.EventLatchListener;
import analytics.EventReceiver;

import connector.AnalyticsConnector;

import relay.EventRelay;

import java.util.Locale;

final class AnalyticsListener implements AnalyticsConnector.Listener {
    
    private EventReceiver handler;
    private EventReceiver timedHandler;

    @Override
    public final void onEvent(int i, Bundle bundle) {
        Locale locale = Locale.US;
        bundle.toString();
        String eventName = bundle.getString("name");
        if (eventName != null) {
            Bundle params = bundle.getBundle("params");
            // A missing params bundle is replaced by an empty one, so both the origin check and
            // the receiver get a non-null bundle.
            if (params == null) {
                params = new Bundle();
            }
            EventReceiver eventHandler = "clx".equals(params.getString("_o"))
                    ? timedHandler : handler;
            // Events that arrive before the matching handler is set are dropped.
            if (eventHandler != null) {
                eventHandler.onEvent(params, eventName);
            }
        }
    }

    public final void setHandler(EventRelay handler) {
        this.handler = handler;
    }

    public final void setTimedHandler(EventLatchListener timedHandler) {
        this.timedHandler = timedHandler;
    }
}
