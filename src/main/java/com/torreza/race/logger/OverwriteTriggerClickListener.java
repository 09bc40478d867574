/*
 * Stores the picked list index as the overwrite trigger, then applies it by calling
 * setTrigger("cTrigger").
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class OverwriteTriggerClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    OverwriteTriggerClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int overwrite_trigger) {
        // Without a service, neither the preference nor the trigger changes.
        if (this.activity.gpsService != null) {
            Prefs.overwrite_trigger = overwrite_trigger;
            this.activity.gpsService.setTrigger("cTrigger");
        }
    }
}
