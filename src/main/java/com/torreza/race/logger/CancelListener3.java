/*
 * Cancel handler that takes no action when the dialog is cancelled, for example by the back key.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CancelListener3 implements DialogInterface.OnCancelListener {
    final GPS activity;

    CancelListener3(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
