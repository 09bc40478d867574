/*
 * Routes errors reported through LogSink to the debug log with their stack trace and to the user.
 * Errors from the service's Bluetooth connector show only their message; others are prefixed with
 * "Error in:" and both source strings.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;
import com.torreza.race.events.LogSink;

final class GpsErrorHandler implements LogSink {

    final GPSService service;

    GpsErrorHandler(GPSService service) {
        this.service = service;
    }

    @Override
    public final void log(String s, String s1, Object obj, Throwable throwable) {
        DebugLog.logErrorWithTrace(s + " / " + s1, throwable.getMessage(), throwable);
        if (obj == service.btConnector) {
            service.showMessage(s1, 1);
            service.showMessage(s1, 1);
            service.showMessage(s1, 1);
        } else {
            service.showMessage("Error in: " + s + " / " + s1, 1);
        }
    }

}
