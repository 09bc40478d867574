/*
 * Runnable that shows the message in the service status, then as a toast in always mode with the
 * given duration on the service's base context.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class ToastTask implements Runnable {
    final GPSService service;
    final String message;
    final int duration;

    ToastTask(GPSService service, String message, int duration) {
        this.service = service;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        service.showStatus(message);
        DebugLog.showToast(service.getBaseContext(), "TOAST", message, ToastMode.always, true, duration);
    }
}
