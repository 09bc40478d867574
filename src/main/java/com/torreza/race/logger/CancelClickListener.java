/*
 * Dialog button handler with no action, so pressing the button only lets the dialog dismiss
 * itself.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    CancelClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
