/*
 * Receives one log entry: tag, message, an extra object and a throwable.
 */
package com.torreza.race.events;

public interface LogSink {
	void log(String tag, String logMessage, Object param, Throwable th);
}
