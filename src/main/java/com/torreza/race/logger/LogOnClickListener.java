/*
 * Dialog button handler that starts the LogOn action through the activity's menu handler, just as
 * choosing that menu item does.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class LogOnClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    LogOnClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.handleMenuItem(R.string.LogOn);
    }
}
