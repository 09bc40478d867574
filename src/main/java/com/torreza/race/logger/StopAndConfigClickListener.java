/*
 * Stops logging, then opens the start dialog so a new session can be set up; gpsService must be
 * set because it is used without a check.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class StopAndConfigClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    StopAndConfigClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.gpsService.stopLogging();
        AppConfig.showStartDialog(this.activity, this.activity.gpsService);
    }
}
