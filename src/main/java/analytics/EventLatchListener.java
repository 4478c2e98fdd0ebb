package analytics;

import android.os.Bundle;

import app.crashlytics.AnalyticsEventLogger;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Logs an event via {@link AnalyticsEventLogger} and waits briefly for the
 * recorded event to be observed.
 * <p>
 * An instance of this class serves two roles:
 * </p>
 * <ul>
 * <li>{@link CounterUpdater}: receives callbacks for recorded events.</li>
 * <li>{@link EventWaiter}: callers can call {@link #logEventAndWait(Bundle)} to
 * block until an event is seen or the wait times out.</li>
 * </ul>
 */
public final class EventLatchListener implements CounterUpdater, EventWaiter {
	/** Analytics logger instance to send event */
	private final AnalyticsEventLogger analytics;
	// Time unit used when awaiting the CountDownLatch.
	private final TimeUnit timeout;
	// Latch used to count down when the expected event is observed.
	private CountDownLatch latch;
	// Object used to synchronize logging and waiting.
	private final Object lock = new Object();

	/**
	 * Constructor to initialize an EventLatchListener.
	 * 
	 * @param analytics the {@link AnalyticsEventLogger} that sends the event
	 * @param timeout   the time unit of the wait for the event latch to be released.
	 */
	public EventLatchListener(final AnalyticsEventLogger analytics, final TimeUnit timeout) {
		this.analytics = analytics;
		this.timeout = timeout;
	}

	/**
	 * Callback invoked when an event has been recorded. Counts down the latch
	 * when the event name is {@code "_ae"}.
	 */
	@Override
	public void onEvent(final Bundle bundle, String eventName) {
		// onEvent is not synchronized, so the field is read once into a local. A reset to null
		// after the check cannot affect the countDown.
		final CountDownLatch latch = this.latch;
		if (latch == null)
			return;

		if ("_ae".equals(eventName))
			latch.countDown();
	}

	/**
	 * Log an event via the configured logger and wait up to 500 units of the
	 * configured time unit until {@link #onEvent(Bundle, String)} observes that
	 * event.
	 */
	@Override
	public void logEventAndWait(final Bundle bundle) {
		// The lock lets only one latch exist at a time. A second caller blocks until the first
		// wait ends.
		synchronized (lock) {
			Objects.toString(bundle);
			// The latch is created before logging, so an "_ae" callback that fires during the log
			// call still counts.
			latch = new CountDownLatch(1);
			analytics.f(bundle);
			try {
				// The wait ends on release, on timeout (false result, ignored) or on interrupt. In
				// every case the method goes on.
				latch.await(500, timeout);
			} catch (final InterruptedException e) {

			}
			// Cleared so "_ae" events that arrive outside a wait are dropped.
			latch = null;
		}
	}
}
