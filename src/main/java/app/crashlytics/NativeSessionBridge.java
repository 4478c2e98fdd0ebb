/*
 * Contract for a native session source: look up sessions, report availability and registration,
 * and record timed events with a payload.
 */
package app.crashlytics;

import model.ChatQuota;

public interface NativeSessionBridge {
    NativeSession getSession(String sessionId);

    boolean isAvailable();

    void recordEvent(String name, String key, long timestamp, ChatQuota extraData);

    boolean isRegistered(String key);
}
