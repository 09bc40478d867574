/*
 * Dialog button handler that starts the DBAuth action through the activity's menu handler, the
 * same route as choosing that menu item.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DBAuthClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    DBAuthClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.handleMenuItem(R.string.DBAuth);
    }
}
