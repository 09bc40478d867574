/*
 * Keeps a GPS reference but does nothing when the dialog is cancelled.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final GPS gps;

    DialogCancelListener(GPS gPS) {
        this.gps = gPS;
    }

    public final void onCancel(DialogInterface dialogInterface) {
    }
}
