/*
 * Dialog button handler that starts logging on the activity's GPS service with both arguments
 * null; gpsService must already be set.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsServiceStartClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    GpsServiceStartClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.gpsService.startLogging(null, null);
    }
}
