/*
 * Plain mutable record of max, min, total, first and last values.
 */
package app.measurement.internal;

public final class TimeStats {
	long maxValue;
	long minValue;

	long totalValue;
	long firstTimestamp;

	long lastTimestamp;
}
