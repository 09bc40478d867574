/*
 * Handles the exit confirmation click by posting an ExitTask to the GPS object's UI handler.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final GPS gps;

    ExitConfirmListener(GPS gPS) {
        this.gps = gPS;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // The exit is posted to the handler rather than run directly, so it runs later on the
        // handler's thread.
        this.gps.uiHandler.post(new ExitTask(this));
    }
}
