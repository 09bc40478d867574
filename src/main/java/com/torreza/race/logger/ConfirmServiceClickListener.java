/*
 * On confirmation, opens the start dialog through AppConfig, passing the activity and the GPS
 * service reference it holds at click time.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ConfirmServiceClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    ConfirmServiceClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppConfig.showStartDialog(this.activity, this.activity.gpsService);
    }
}
