/*
 * Dialog button handler with an empty body, so the button only closes the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    DismissClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
