/*
 * Cancelling the dialog clears Prefs.prefs_showabout and calls Prefs.savePreferences; the
 * OkayDialogRunnable given at construction is only kept in a field.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class AboutCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        Prefs.prefs_showabout = false;
        Prefs.savePreferences();
    }

    AboutCancelListener(OkayDialogRunnable aboutDialog) {
        this.aboutDialog = aboutDialog;
    }

    final OkayDialogRunnable aboutDialog;
}
