/*
 * Builds an analytics client from the context with logging, crash reporting, session tracking and
 * screen tracking enabled, and exposes only a way to stop it.
 */
package app.util;

import android.content.Context;

import app.analytics.AnalyticsClient;

public final class ClientHolder {
	private final AnalyticsClient client;

	public ClientHolder(Context context){
		final AnalyticsClient.AnalyticsClientBuilder builder=new AnalyticsClient.AnalyticsClientBuilder(context);
		builder.enableLogging();
		builder.enableCrashReporting();
		builder.enableSessionTracking();
		builder.enableScreenTracking();
		client = builder.build();
	}

	public final void stop() {
		client.stop();
	}
}
