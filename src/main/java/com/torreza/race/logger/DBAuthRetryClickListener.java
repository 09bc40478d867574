/*
 * Retry button handler that runs the same DBAuth menu action as DBAuthClickListener, so a retry
 * behaves exactly like the first attempt.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DBAuthRetryClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    DBAuthRetryClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.handleMenuItem(R.string.DBAuth);
    }
}
