/*
 * Dialog button handler that takes no action and leaves the click to close the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    final GPS activity;

    NoOpClickListener2(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
