package app.crashlytics;

import android.os.Bundle;

import common.ChatUtils;
import eventlog.EventLogger;
import receiver.EventReceiver;

/** Logs each received event bundle as an "_ae" event with origin "clx". */
public final class AnalyticsEventLogger implements EventReceiver {
    /**
     * Typed Object so both constructors fit. onEvent casts it to EventLogger, so a ChatUtils
     * passed in must also be an EventLogger.
     */
    private final Object analytics;

    public AnalyticsEventLogger(ChatUtils analytics) {
        this.analytics = analytics;
    }

    public AnalyticsEventLogger(EventLogger analytics) {
        this.analytics = analytics;
    }

    @Override
    public final void onEvent(Bundle event) {
        ((EventLogger) analytics).logEvent("clx", event, "_ae");
    }
}
