/*
 * Forwards each logged failure to the debug log with its stack trace, and then to the owning
 * sender's logger under the key "abort_error" with the exception's message.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;
import com.torreza.race.events.LogSink;

final class ErrorReporter implements LogSink {

    final ReportSender owner;

    ErrorReporter(ReportSender theOwner) {
        owner = theOwner;
    }
    
    @Override
    public final void log(String app, String message, Object context, Throwable exception) {
        DebugLog.logErrorWithTrace(app + " / " + message, exception.getMessage(), exception);
        owner.logger.formatError((Exception) exception, "abort_error", exception.getMessage());
    }
}
