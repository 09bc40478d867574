/*
 * Restarts logging from a dialog button: the current session is stopped first, then a new one
 * starts with both arguments null.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ResetAndStartClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    ResetAndStartClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.gpsService.stopLogging();
        this.activity.gpsService.startLogging(null, null);
    }
}
