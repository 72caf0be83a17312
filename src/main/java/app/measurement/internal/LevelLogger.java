package app.measurement.internal;

/**
 * Binds a fixed level and two flags to an AppLogger, so callers can log at one severity without
 * repeating those settings. Each method forwards to logInternal with the bound settings, the
 * message or format, and up to three arguments. Unused argument slots are filled with null.
 */
public final class LevelLogger {
	private AppLogger logger;
	private final int logLevel;
	private final boolean logThrowable;
	private final boolean logTimestamp;

	/**
	 * The level and both flags are fixed at construction and reused by every call.
	 */
	LevelLogger(AppLogger appLogger, int level, boolean logThrowable, boolean logTimestamp) {
		this.logger = appLogger;
		this.logLevel = level;
		this.logThrowable = logThrowable;
		this.logTimestamp = logTimestamp;
	}


	public final void logMessage(String message) {
		this.logger.logInternal(this.logLevel, this.logThrowable, this.logTimestamp, message, null, null, null);
	}

	public final void logFormatted3(String format, Object a, Object b, Object c){
		this.logger.logInternal(this.logLevel, this.logThrowable, this.logTimestamp, format, a, b, c);
	}

	public final void logFormatted2(String format, Object a, Object b){
		this.logger.logInternal(this.logLevel, this.logThrowable, this.logTimestamp, format, a, b, null);	
	}
	
	public final void logFormatted1(String format, Object a) {
		this.logger.logInternal(this.logLevel, this.logThrowable, this.logTimestamp, format, a, null, null);
	}

	
}
