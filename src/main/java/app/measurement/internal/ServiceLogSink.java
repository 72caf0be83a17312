/*
 * Adapter that forwards log callbacks to the service's onLogResult with only level, throwable and
 * data; the tag and the extra map are dropped.
 */
package app.measurement.internal;

import java.util.Map;

final class ServiceLogSink implements LogCallback {
	private AnalyticsService service;

	ServiceLogSink(AnalyticsService analyticsService) {
		this.service = analyticsService;
	}

	@Override
	public final void log(String tag, int level, Throwable thrown, byte[] data, Map extra){
		this.service.onLogResult(level, thrown, data);
	}
}
