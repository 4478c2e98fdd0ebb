package common.utils;

import android.text.format.DateUtils;

/**
 * Times as the Wear session list shows them (AHADataLayerListenerService).
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * The time relative to now, to the minute, in the device's language: "5 minutes ago",
     * "Yesterday", or a date for older times.
     */
    public static CharSequence getRelativeTimeSpan(long time, long now) {
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS);
    }
}
