/*
 * Adapter that forwards every log callback, with all five arguments unchanged, to the analytics
 * service's onReportResult handler.
 */
package app.measurement.internal;

import java.util.Map;

final class ReportLogSink implements LogCallback {
	private AnalyticsService service;

	ReportLogSink(AnalyticsService analyticsService) {
		super();
		this.service = analyticsService;
	}

    @Override
    public final void log(String tag, int priority, Throwable throwable, byte[] data, Map params) {
        this.service.onReportResult(tag, priority, throwable, data, params);
    }

}
