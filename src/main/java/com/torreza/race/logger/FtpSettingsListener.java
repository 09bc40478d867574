/*
 * OK-button handler for the dialog in UniversalTask.handleResult that asks for FTP settings;
 * clicking it only closes the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FtpSettingsListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    FtpSettingsListener(UniversalTask task) {
        this.owner = task;
    }

    final UniversalTask owner;
}
